/*
 * Parcelable creator for MessengerWrapper: it reads one strong binder from the parcel and wraps
 * it.
 */
package app.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MessengerWrapper from the binder it wrote.
 */
final class MessengerWrapperCreator implements Parcelable.Creator<MessengerWrapper> {

    @Override
    public MessengerWrapper createFromParcel(Parcel parcel) {
        IBinder binder = parcel.readStrongBinder();
        // A null binder in the parcel gives null rather than a wrapper around nothing.
        return binder != null ? new MessengerWrapper(binder) : null;
    }

    @Override
    public MessengerWrapper[] newArray(int size) {
        return new MessengerWrapper[size];
    }
}
