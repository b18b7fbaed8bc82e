package common;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's typefaces: the platform's default and its bold form.
 */
public final class Fonts {

    private Fonts() {
    }

    public static Typeface typeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }
}
