package app.common;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class BooleanPrefReader implements Callable {

    BooleanPrefReader(SharedPreferences sharedprefs, String s, Boolean boolean1) {
        preferences = sharedprefs;
        key = s;
        defaultValue = boolean1;
    }

    public final Object call() throws Exception {
        // defaultValue is unboxed here, so a null default throws NullPointerException when called.
        return preferences.getBoolean(key, defaultValue.booleanValue());
    }

    private final SharedPreferences preferences;
    private final String key;
    private final Boolean defaultValue;
}
