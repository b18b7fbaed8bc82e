package app.common;

import com.google.auto.value.AutoValue;

/**
 * The name of the format an event's payload is encoded in, such as "proto" or "json".
 */
@AutoValue
public abstract class PayloadEncoding {

    public abstract String getName();

    public static PayloadEncoding of(String name) {
        return new AutoValue_PayloadEncoding(name);
    }
}
