/*
 * A ServiceTask that asks the binder's service to generate an event id, passing the listener along
 * to receive it; on failure the listener gets null instead.
 */
package app.common;

import android.os.RemoteException;

import com.google.common.base.Preconditions;

final class GenerateEventIdTask extends ServiceTask {

    final ServiceBinder owner;
    final EventIdListener callback;

    GenerateEventIdTask(ServiceBinder serviceBinder, EventIdListener listener) {
        super(serviceBinder, true);
        owner = serviceBinder;
        callback = listener;
    }

    @Override
    final void execute() throws RemoteException
    {
        // checkNotNull throws NullPointerException when the binder holds no service, before
        // generateEventId is called.
        Preconditions.checkNotNull(ServiceBinder.getService(owner)).generateEventId(callback);
    }

    @Override
    protected final void onFailure()
    {
        // Callers must accept a null result as the failure signal.
        callback.onResult(null);
    }
}
