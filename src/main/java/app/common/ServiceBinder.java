package app.common;

import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.concurrent.Executor;

/**
 * Holds the bound measurement service and the executor its calls (ServiceTasks) run on. Play
 * services' measurement service can't be had here: whoever makes the binder hands the service in,
 * or null when none is bound.
 */
final class ServiceBinder {
    /**
     * The calls the tasks make on the measurement service.
     */
    interface Service {
        void onActivityResumed(IObjectWrapper activity, long timestamp) throws RemoteException;

        void onActivityDestroyed(IObjectWrapper activity, long timestamp) throws RemoteException;

        void generateEventId(EventIdListener listener) throws RemoteException;
    }

    @Nullable
    private final Service service;
    private final Executor executor;

    ServiceBinder(@Nullable Service service, Executor executor) {
        this.service = service;
        this.executor = executor;
    }

    @Nullable
    static Service getService(ServiceBinder binder) {
        return binder.service;
    }

    void post(ServiceTask task) {
        executor.execute(task);
    }
}
