package app.common;

import androidx.annotation.NonNull;

/**
 * Told how a task ended: with a result, a failure, or cancelled.
 */
interface ResultCallback3<T> {
    void onSuccess(T result);

    void onFailure(@NonNull Exception e);

    void onCanceled();
}
