/*
 * Runnable that defers one call: run hands the stored owner and request to TaskHost.handleRequest.
 */
package app.common;

final class TaskRunnable implements Runnable {

    final TaskHost owner;
    final TaskRequest request;

    TaskRunnable(TaskHost owner, TaskRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        TaskHost.handleRequest(this.owner, this.request);
    }
}
