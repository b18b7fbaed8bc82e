/*
 * Parcelable wrapper around a messaging binder that picks a transport by platform level. On API 21
 * and above the constructor builds a platform Messenger, and below that a MessengerCompat.Proxy.
 * getBinder, send and writeToParcel use messenger when it is set and legacyService otherwise.
 * equals and hashCode both go through getBinder, so two wrappers over one binder are equal.
 */
package app.common;

import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.Nullable;

public final class MessengerWrapper implements Parcelable {
    public static final Parcelable.Creator<MessengerWrapper> CREATOR = new MessengerWrapperCreator();
     Messenger messenger;
     MessengerCompat legacyService;

    public MessengerWrapper(IBinder iBinder) {
        if (Build.VERSION.SDK_INT >= 21) {
            this.messenger = new Messenger(iBinder);
        } else {
            this.legacyService = new MessengerCompat.Proxy(iBinder);
        }
    }

    public final IBinder getBinder() {
        return messenger != null ? messenger.getBinder() : this.legacyService.asBinder();
    }

    public final void send(Message message) throws RemoteException {
        if (messenger != null) {
            messenger.send(message);
        } else {
            this.legacyService.send(message);
        }
    }

    public final int describeContents() {
        return 0;
    }

    public final boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            // A non-MessengerWrapper argument fails the cast and yields false instead of an
            // exception.
            return getBinder().equals(((MessengerWrapper) obj).getBinder());
        } catch (ClassCastException e) {
            return false;
        }
    }

    public final int hashCode() {
        return getBinder().hashCode();
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // Only the binder is written, so it is all a reader can recover.
        parcel.writeStrongBinder(messenger != null ? messenger.getBinder() : this.legacyService.asBinder());
    }
}
