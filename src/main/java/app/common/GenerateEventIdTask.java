package app.common;

import android.os.RemoteException;

final class GenerateEventIdTask extends ResultCallback2 {

    final ServiceBinder owner;
    final EventIdListener callback;

    GenerateEventIdTask(ServiceBinder servicebinder, EventIdListener listener) {
        super(servicebinder, true);
        owner = servicebinder;
        callback = listener;
    }

    @Override
    final void execute() throws RemoteException
    {
        Checks.checkNotNull(ServiceBinder.getService(owner)).generateEventId(callback);
    }

    /**
     * On failure the listener is still called, with null, so listeners must accept a null result.
     */
    @Override
    protected final void onFailure()
    {
        callback.onResult(null);
    }
}
