package app.common;

import androidx.annotation.NonNull;

/**
 * Generic over TResult, the result type of the PendingTask.
 */
public interface TaskListener2<TResult> {
    /**
     * Called with the given task.
     *
     * @param listener {@link PendingTask} passed to this listener
     */
    void addListener(@NonNull PendingTask<TResult> listener);
}
