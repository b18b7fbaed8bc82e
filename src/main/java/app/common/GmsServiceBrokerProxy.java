/*
 * Client-side binder proxy whose getService marshals a callbacks binder and an optional request
 * into one synchronous transaction with code 46.
 */
package app.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

final class GmsServiceBrokerProxy implements GmsServiceBroker {
    private final IBinder remote;

    GmsServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void getService(ServiceCallbacks serviceCallbacks, @Nullable ServiceRequest serviceRequest) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token goes first, then the callbacks binder (null allowed), then a 1 or 0
            // presence flag before the request; the receiver reads them in this order.
            data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            IBinder callbacksBinder = null;
            if (serviceCallbacks != null) {
                callbacksBinder = serviceCallbacks.asBinder();
            }
            data.writeStrongBinder(callbacksBinder);
            if (serviceRequest != null) {
                data.writeInt(1);
                ServiceRequestCreator.write(serviceRequest, data, 0);
            } else {
                data.writeInt(0);
            }
            // Flag 0 makes the call wait for the reply, and readException rethrows any exception
            // the remote side recorded.
            this.remote.transact(46, data, reply, 0);
            reply.readException();
        } finally {
            // Both parcels are recycled even when the transaction or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
