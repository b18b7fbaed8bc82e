/*
 * String-valued flag that reads its value from SharedPreferences under the flag name and passes
 * parsed strings through unchanged.
 */
package app.common;

import android.content.SharedPreferences;
import android.util.Log;

final class PhenotypeStringFlag extends PhenotypeFlag {
    PhenotypeStringFlag(FlagFactory factory, String name, String defaultValue) {
        super(factory, name, defaultValue);
    }

    private final String readStringFromPrefs(SharedPreferences sharedPreferences) {
        try {
            // An absent key gives null; a non-string stored under the name throws
            // ClassCastException, which is logged and also turned into null.
            return sharedPreferences.getString(this.name, null);
        } catch (ClassCastException e) {
            Log.e("PhenotypeFlag", "Invalid string value in SharedPreferences for " + this.name, e);
            return null;
        }
    }

    @Override
    protected final Object readFromPreferences(SharedPreferences sharedPreferences) {
        return readStringFromPrefs(sharedPreferences);
    }

    @Override
    protected final Object fromString(String str) {
        return str;
    }
}
