package app.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Copies the app's version and build number, as shown on the About screen, to the clipboard.
 */
public final class ClipboardHelper {

    private ClipboardHelper() {
    }

    public static void copyToClipboard(TextView clicked, String versionName, String buildNumber) {
        Context context = clicked.getContext();
        String text = versionName + " (" + buildNumber + ")";
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(clicked.getText(), text));
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
