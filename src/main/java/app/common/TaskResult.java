package app.common;

import com.google.auto.value.AutoValue;

/**
 * An event to send, holding its payload.
 */
@AutoValue
public abstract class TaskResult<T> {

    public abstract T getPayload();

    public static <T> TaskResult<T> of(T payload) {
        return new AutoValue_TaskResult<>(payload);
    }
}
