package app.common;

/**
 * A task whose result is TResult, handed to PendingTaskListener; nothing is asked of it.
 */
public interface PendingTask<TResult> {
}
