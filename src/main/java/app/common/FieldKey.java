package app.common;

import com.google.auto.value.AutoValue;

/**
 * Names a field that a ValueWriter writes.
 */
@AutoValue
public abstract class FieldKey {

    public abstract String getName();

    public static FieldKey of(String name) {
        return new AutoValue_FieldKey(name);
    }
}
