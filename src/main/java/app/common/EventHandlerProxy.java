/*
 * Client-side binder proxy for an event-handler interface. getVersion makes a two-way call with
 * code 2 and reads one int from the reply. logEvent sends source, name, bundle and time as a
 * one-way call with code 1, so the caller does not wait for a reply.
 */
package app.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class EventHandlerProxy extends BinderProxy implements RemoteService {
    EventHandlerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    @Override
    public final int getVersion() throws RemoteException {
        Parcel reply = transactForReply(2, obtainRequestParcel());
        int version = reply.readInt();
        reply.recycle();
        return version;
    }

    @Override
    public final void logEvent(String source, String name, Bundle bundle, long time) throws RemoteException {
        // The write order has to match the order in which the receiving side reads the fields.
        Parcel data = obtainRequestParcel();
        data.writeString(source);
        data.writeString(name);
        ParcelUtils.writeParcelable(data, bundle);
        data.writeLong(time);
        transactOneway(1, data);
    }
}
