package app.common;

import androidx.annotation.Nullable;

/**
 * Where a producer puts its outcome: a result, or the exception that took its place.
 */
public final class CompletionSource<T> {
    @Nullable
    T result;
    @Nullable
    Exception exception;

    public void setResult(T result) {
        this.result = result;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }
}
