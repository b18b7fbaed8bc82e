/*
 * Static helpers for formatting dates and digit strings, copying text to the clipboard,
 * ringer-aware vibration, wiping and copying byte arrays, checking a trailing check character,
 * detecting Play services, comparing dotted versions and reading the screen size. The methods
 * share no mutable state and do not depend on each other, so they can be called in any order.
 */
package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class ByteWiper {

    private static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * date is epoch milliseconds; a new SimpleDateFormat is built on every call with the default
     * locale and time zone, and an invalid pattern throws IllegalArgumentException.
     */
    public static String formatDate(long date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(date));
    }

    /**
     * Known lengths become space-separated groups: 6 as 3+3, 7 as 3+1+3, 8 as 4+4, 9 as 3+3+3, 10
     * as 4+2+4, 11 as 4+3+4, 12 as 4+4+4, so 1234567890 becomes 1234 56 7890. Other lengths come
     * back unchanged, and null throws.
     */
    public static String formatGroupedDigits(String data) {
        String result;
        switch (data.length()) {
            case 6:
            case 9: {
                String first = data.substring(0, 3);
                String second = data.substring(3, 6);
                // The 6 and 9 cases share this branch, and only length 9 gets a third group; the 8
                // and 12 branch below splits the same way.
                if (data.length() > 8) {
                    String third = data.substring(6, 9);
                    result = first + " " + second + " " + third;
                } else
                    result = first + " " + second;

                break;
            }
            case 10: {
                String first = data.substring(0, 4);
                String second = data.substring(4, 6);
                String third = data.substring(6, 10);
                result = first + " " + second + " " + third;
                break;
            }
            case 11: {
                String first = data.substring(0, 4);
                String second = data.substring(4, 7);
                String third = data.substring(7, 11);
                result = first + " " + second + " " + third;
                break;
            }
            case 8:
            case 12: {
                String first = data.substring(0, 4);
                String second = data.substring(4, 8);
                if (data.length() > 8) {
                    String third = data.substring(8, 12);
                    result = first + " " + second + " " + third;
                } else
                    result = first + " " + second;
                break;
            }
            case 7: {
                String first = data.substring(0, 3);
                String second = data.substring(3, 4);
                String third = data.substring(4, 7);
                result = first + " " + second + " " + third;
                break;
            }
            default:
                result = data;
        }
        return result;
    }

    public static void vibrate(Activity activity, long milliseconds) {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        if(AppLog.isEnabled()){
            audio.getRingerMode();
        }

        // Vibrates only when the ringer is normal or on vibrate, so silent mode stays silent, and
        // only if the device reports a vibrator.
        if (AudioManager.RINGER_MODE_NORMAL == audio.getRingerMode() || AudioManager.RINGER_MODE_VIBRATE == audio.getRingerMode()) {
            Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

            if (v.hasVibrator()) {
                v.vibrate(milliseconds);
            }
        }
    }

    public static void copyToClipboard(Context context, String data) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Spaces are stripped, so text grouped by formatGroupedDigits, like 123 456, reaches the
        // clipboard as 123456.
        ClipData clip = ClipData.newPlainText("Copied Text", data.replace(" ", ""));
        clipboard.setPrimaryClip(clip);
    }

    public static void wipeAll(byte[] first, byte[] second) {
        wipe(first);
        wipe(second);
    }

    /**
     * Null is ignored; after the three passes every byte holds -1.
     */
    public static void wipe(byte[] array) {
        if (array != null) {
            Arrays.fill(array, (byte) 2);
            Arrays.fill(array, (byte) 1);
            Arrays.fill(array, (byte) -1);
        }
    }

    /**
     * sum starts as the first char's code, each middle char turns it into sum*100 / char with
     * integer division, and sum % 8 picks the expected last char from 23456789. For 24: sum = 50
     * for '2', there are no middle chars, and 50 % 8 = 2 picks '4', so the code is valid. A single
     * char must equal the entry its own code selects.
     */
    public static boolean isValidCode(String checkdigit) {
        if (checkdigit == null || checkdigit.isEmpty())
            return false;
        int sum = checkdigit.charAt(0);
        for (int i = 1; i < checkdigit.length() - 1; i++) {
            sum = (sum * 100) / checkdigit.charAt(i);
        }
        char check = "23456789".charAt((sum) % 8);

        return check == checkdigit.charAt(checkdigit.length() - 1);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        ServiceAvailability availability = ServiceAvailability.getInstance();
        // Any status other than ConnectionResult.SUCCESS counts as unavailable.
        int result = availability.getStatus(context);

        return result == ConnectionResult.SUCCESS;
    }

    /**
     * True only when the installed version is strictly newer; equal versions give false. Parts
     * compare as integers, so 1.10.0 against 1.9.5 is decided at the middle part, 10 > 9, and
     * returns true. A part that is not an integer makes parseInt throw NumberFormatException.
     */
    public static boolean isVersionNewer(String versionInstalled, String versionServer) throws FmcInternalException {
        String[] versionInstalledSplit = versionInstalled.split("\\.");
        String[] versionServerSplit = versionServer.split("\\.");

        if (versionInstalledSplit.length != 3)
            throw new FmcInternalException("Incorrect version format: " + versionInstalled + ". Version must have three numbers separated with two dots.");

        if (versionServerSplit.length != 3)
            throw new FmcInternalException("Incorrect version format: " + versionServer + ". Version must have three numbers separated with two dots.");

        for (int i = 0; i < versionInstalledSplit.length; i++) {
            if (Integer.parseInt(versionInstalledSplit[i]) > Integer.parseInt(versionServerSplit[i])) {
                return true;
            }
            // a lower, more significant part decides the comparison
            if (Integer.parseInt(versionInstalledSplit[i]) < Integer.parseInt(versionServerSplit[i])) {
                return false;
            }
        }

        return false;
    }

    /**
     * Returns a separate array of the same length; null input throws NullPointerException.
     */
    public static byte[] copyOf(byte[] content) {
        byte[] copy = new byte[content.length];
        System.arraycopy(content, 0, copy, 0, content.length);
        return copy;
    }

    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The Pair holds the display width in pixels first and the height second.
        return new Pair<>(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }
}
