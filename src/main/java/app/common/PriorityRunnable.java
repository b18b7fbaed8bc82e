/*
 * Wraps a Runnable so that each run first resets the current thread to Android's default priority.
 */
package app.common;

final class PriorityRunnable implements Runnable {

    public PriorityRunnable(Runnable runnable, int i) {
        task = runnable;
    }

    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
        task.run();
    }

    private final Runnable task;
}
