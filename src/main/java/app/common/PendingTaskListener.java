package app.common;

import androidx.annotation.NonNull;

/**
 * Generic over TResult, the result type of the PendingTask.
 */
public interface PendingTaskListener<TResult> {
    /**
     * Called with the given task.
     *
     * @param task {@link PendingTask} passed to this listener
     */
    void addListener(@NonNull PendingTask<TResult> task);
}
