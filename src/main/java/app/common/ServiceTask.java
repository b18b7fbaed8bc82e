package app.common;

import android.os.RemoteException;
import android.util.Log;

/**
 * One call to the measurement service, run on its ServiceBinder's executor. The time of the call
 * is taken when the task is made; when the call fails (no service bound, or the service throws),
 * onFailure() runs instead.
 */
abstract class ServiceTask implements Runnable {
    final long timestamp = System.currentTimeMillis();
    private final boolean logFailure;

    /**
     * The binder is the one the subclass calls through; this base keeps no reference to it.
     */
    ServiceTask(ServiceBinder binder, boolean logFailure) {
        this.logFailure = logFailure;
    }

    abstract void execute() throws RemoteException;

    protected void onFailure() {
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (RemoteException | RuntimeException e) {
            if (logFailure) {
                Log.w("ServiceTask", "Measurement service call failed", e);
            }
            onFailure();
        }
    }
}
