package app.common;

import androidx.annotation.NonNull;

/**
 * Told how a task ended: with a result, a failure, or cancelled.
 */
interface TaskOutcomeListener<T> {
    void onSuccess(T result);

    void onFailure(@NonNull Exception e);

    void onCanceled();
}
