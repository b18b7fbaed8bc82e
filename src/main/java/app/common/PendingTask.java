package app.common;

/**
 * A task whose result is TResult, handed to TaskListener2; nothing is asked of it.
 */
public interface PendingTask<TResult> {
}
