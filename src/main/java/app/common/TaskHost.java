package app.common;

/**
 * Runs requests one at a time on the calling worker thread.
 */
final class TaskHost implements WorkerRunner {

    @Override
    public synchronized <T> T runOnWorker(Task<T> task) {
        return task.call();
    }

    static void handleRequest(TaskHost host, TaskRequest request) {
        host.runOnWorker(request);
    }
}
