/*
 * Single-method callback that receives a TaskResult typed by T.
 */
package app.common;

public interface ResultListener<T> {
    void onResult(TaskResult<T> result);
}
