/*
 * Wraps a SharedPreferences boolean lookup in a Callable, so it can run later or on another
 * thread; call returns the stored value or the default.
 */
package app.common;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class BooleanPrefReader implements Callable {

    BooleanPrefReader(SharedPreferences preferences, String key, Boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final Object call() throws Exception {
        // The default is unboxed here, so a null defaultValue throws NullPointerException.
        return preferences.getBoolean(key, defaultValue.booleanValue());
    }

    private final SharedPreferences preferences;
    private final String key;
    private final Boolean defaultValue;
}
