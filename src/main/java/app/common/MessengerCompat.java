/*
 * Binder interface that sends a Message under the IMessengerCompat descriptor. Its Proxy marshals
 * send() as transaction 1, with the message written behind a presence flag.
 */
package app.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a messenger, for platforms where android.os.Messenger can't be used.
 */
public interface MessengerCompat extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.iid.IMessengerCompat";

    void send(Message message) throws RemoteException;

    final class Proxy extends BinderProxy implements MessengerCompat {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public void send(Message message) throws RemoteException {
            Parcel data = obtainRequestParcel();
            // Writes 1 and then the message, or 0 alone when the message is null; this is the form
            // ParcelUtils.readParcelable expects.
            ParcelUtils.writeParcelable(data, message);
            transactOneway(1, data);
        }
    }
}
