/*
 * Static helpers for the core: random numbers and bytes from one shared SecureRandom, byte-array
 * copying, joining and wiping, a keyed digest, endpoint list merging and checks on three-part
 * dotted version strings. isVersionOlder negates isVersionAtLeast, which accepts equal strings and
 * otherwise defers to isVersionNewer for the numeric comparison. computeHmac joins message and key
 * with concatBytes and wipes the joined buffer with wipeBytes afterwards.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalValidationException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoreUtils {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Returns a value from iMin up to but excluding iMax, since nextDouble is below 1.0; for
     * example iMin 5 and iMax 8 gives 5, 6 or 7. With iMin equal to iMax the result is always
     * iMin.
     */
    public static int randomInt(final int iMin, final int iMax) {
        return iMin + (int) (SECURE_RANDOM.nextDouble() * (iMax - iMin));
    }

    /**
     * Returns a new list: all current endpoints in order, followed by each new endpoint whose DNS
     * URL equals none in currentEndpoints; neither input list is modified.
     */
    public static List<MdsEndpoint> mergeEndpoints(final List<MdsEndpoint> currentEndpoints, final List<MdsEndpoint> newEndpoints) {
        List<MdsEndpoint> newEndpointsList = new ArrayList<MdsEndpoint>(currentEndpoints);

        // Walk through new endpoints and add to list, if and only if, DNS URL is not already existing in the list.
        for (MdsEndpoint e : newEndpoints) {
            boolean sameEndpointExists = false;
            for (final MdsEndpoint currentEndpoint : currentEndpoints) {
                if (e.getDnsUrl().equals(currentEndpoint.getDnsUrl())) {
                    sameEndpointExists = true;
                    break;
                }
            }
            if (!sameEndpointExists) {
                newEndpointsList.add(e);
            }
        }

        return newEndpointsList;
    }

    public static boolean isNullOrEmpty(final String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isVersionAtLeast(final String v1, final String v2) throws FmcInternalException {
        if (v1 == null) {
            throw new FmcInternalValidationException(
                "v1 = null. Version must have three numbers separated with two dots.");
        }
        if (v2 == null) {
            throw new FmcInternalValidationException(
                "v2 = null. Version must have three numbers separated with two dots.");
        }

        final String trimmedV1 = v1.trim();
        final String trimmedV2 = v2.trim();

        // Identical trimmed strings return true without parsing; any other pair passes only if v1
        // is strictly newer, for example "2.0.0" against "1.9.9".
        if (trimmedV1.equals(trimmedV2)) {
            return true;
        }

        return isVersionNewer(trimmedV1, trimmedV2);
    }

    public static byte[] randomBytes(final int nBytes) {
        final byte[] buffer = new byte[nBytes];
        SECURE_RANDOM.nextBytes(buffer);
        return buffer;
    }

    /**
     * Joins the UTF-8 bytes of the message with the key, message first, and passes them to
     * CryptoUtils.digest with HMAC_SHA256. FmcInternalException subtypes, such as the validation
     * error for a null key, are rethrown as they are; any other exception, including a
     * NullPointerException for a null message, is wrapped.
     */
    public static byte[] computeHmac(final String message, final byte[] secretKey) throws FmcInternalException {
        byte[] messageAndKey = null;
        try {
            messageAndKey = concatBytes(message.getBytes("UTF-8"), secretKey);
            return CryptoUtils.digest(messageAndKey, MacAlgorithm.HMAC_SHA256);
        } catch (final Exception e) {
            if (e instanceof FmcInternalException) {
                throw (FmcInternalException) e;
            } else {
                throw new FmcInternalException(e);
            }
        } finally {
            // Runs on success and failure; messageAndKey is still null if the join failed, which
            // wipeBytes accepts.
            wipeBytes(messageAndKey);
        }
    }

    public static byte[] copyBytes(final byte[] bytes) {
        final byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, bytes.length);

        return copy;
    }

    public static byte[] concatBytes(final byte[] a, final byte[] b) throws FmcInternalException {
        if (a == null) {
            throw new FmcInternalValidationException("a = null");
        }
        if (b == null) {
            throw new FmcInternalValidationException("b = null");
        }

        final byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);

        return result;
    }

    /**
     * Fills the whole array three times, with 2, then 1, then (byte) 255, which is -1 with all
     * bits set; null is ignored.
     */
    public static void wipeBytes(final byte[] bytes) {
        // Overwrite the contents several times with different values.
        if (bytes != null) {
            byte value = 2;
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        value = 1;
                        break;
                    case 2:
                        value = (byte) (Byte.MAX_VALUE * (short) 2 + 1);
                        break;

                }
                java.util.Arrays.fill(bytes, value);
            }
        }
    }

    public static void wipeBytePair(final byte[] bytes1, final byte[] bytes2) {
        wipeBytes(bytes1);
        wipeBytes(bytes2);
    }

    /**
     * True only if v1 is strictly greater than v2. Each must split on dots into exactly three
     * parts, compared as integers left to right until one differs, so "1.10.0" is newer than
     * "1.9.5"; equal versions give false. Non-integer parts make Integer.parseInt throw an
     * unwrapped NumberFormatException.
     */
    public static boolean isVersionNewer(final String v1, final String v2) throws FmcInternalException {
        if (v1 == null) {
            throw new FmcInternalValidationException(
                "v1 = null. Version must have three numbers separated with two dots.");
        }
        if (v2 == null) {
            throw new FmcInternalValidationException(
                "v2 = null. Version must have three numbers separated with two dots.");
        }

        final String[] versionCore1 = v1.split("\\.");
        final String[] versionCore2 = v2.split("\\.");

        if (versionCore1.length != 3) {
            throw new FmcInternalValidationException("Incorrect version format: " + v1 +
                ". Version must have three numbers separated with two dots.");
        }
        if (versionCore2.length != 3) {
            throw new FmcInternalValidationException("Incorrect version format: " + v2 +
                ". Version must have three numbers separated with two dots.");
        }

        for (int i = 0; i < versionCore1.length; i++) {
            final int val1 = Integer.parseInt(versionCore1[i]);
            final int val2 = Integer.parseInt(versionCore2[i]);

            if (val1 > val2) {
                return true;
            } else if (val1 < val2) {
                return false;
            }
        }

        return false;
    }

    /**
     * True when v1 is strictly older than v2; it throws the same exceptions as isVersionAtLeast.
     */
    public static boolean isVersionOlder(final String v1, final String v2) throws FmcInternalException {
        return !isVersionAtLeast(v1, v2);
    }
}
