/*
 * Encodes bytes as single-line URL-safe Base64 without '=' padding, so one byte gives two
 * characters, not four; null gives null.
 */
package app.common;

import android.util.Base64;

import androidx.annotation.NonNull;

public final class Base64Encoder {
    @NonNull
    public static String encodeBase64(@NonNull byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
