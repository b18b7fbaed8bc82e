package app.common;

import android.content.SharedPreferences;

/**
 * A named flag read from its factory's SharedPreferences, keeping its default while none is
 * stored. The value read is kept until the factory is refreshed.
 */
abstract class PhenotypeFlag implements FeatureFlag {
    final FlagFactory factory;
    final String name;
    final Object defaultValue;
    private Object value;
    private int readVersion = -1;

    PhenotypeFlag(FlagFactory factory, String name, Object defaultValue) {
        this.factory = factory;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    /**
     * Returns the stored value, or null when there is none.
     */
    protected abstract Object readFromPreferences(SharedPreferences sharedPreferences);

    protected abstract Object fromString(String str);

    @Override
    public final synchronized Object get() {
        int version = factory.version;
        if (readVersion != version) {
            Object stored = readFromPreferences(factory.preferences);
            value = stored != null ? stored : defaultValue;
            readVersion = version;
        }
        return value;
    }
}
