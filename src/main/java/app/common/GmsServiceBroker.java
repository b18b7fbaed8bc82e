package app.common;

import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.Nullable;

/**
 * Binder interface of the broker that answers a service request with the service's binder,
 * through the request's callbacks.
 */
interface GmsServiceBroker extends IInterface {
    void getService(ServiceCallbacks callbacks, @Nullable ServiceRequest request) throws RemoteException;
}
