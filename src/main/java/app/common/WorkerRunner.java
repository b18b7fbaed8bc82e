/*
 * Runs a Task and returns its result; annotated for use on worker threads.
 */
package app.common;

import androidx.annotation.WorkerThread;

@WorkerThread
public interface WorkerRunner {
    <T> T runOnWorker(Task<T> task);

    interface Task<T> {
        T call();
    }
}
