package app.common;

import android.util.Base64;

import androidx.annotation.NonNull;

public final class Base64Encoder {
    @NonNull
    public static String encodeBase64(@NonNull byte[] bytes) {
        // Null input returns null.
        if (bytes == null) {
            return null;
        }
        // Flags 11 = URL_SAFE | NO_WRAP | NO_PADDING.
        return Base64.encodeToString(bytes, 11);
    }
}
