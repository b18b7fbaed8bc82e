/*
 * Receives IGmsCallbacks binder transactions and in-process ServiceCallbacks calls, and sends both
 * into the three abstract methods a subclass implements. handleTransaction reads a status int,
 * then a binder for codes 1 and 3, then a nullable Bundle or ConnectionInfo behind a presence
 * flag. It calls the matching abstract method and writes an empty no-exception reply. The final
 * ServiceCallbacks overrides only forward, so both paths reach the same subclass code.
 */
package app.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import androidx.annotation.Nullable;

/**
 * Receiving end of the broker's post-init callbacks: reads each call off the binder and hands it,
 * like the ServiceCallbacks calls made in this process, to the three methods a client implements.
 */
public abstract class GmsClientCallback extends StubBinder implements ServiceCallbacks {
    static final String DESCRIPTOR = "com.google.android.gms.common.internal.IGmsCallbacks";

    protected GmsClientCallback() {
        super(DESCRIPTOR);
    }

    public abstract void onPostInitComplete(int statusCode, IBinder binder, @Nullable Bundle extras);

    public abstract void onDeprecatedAccountValidation(int statusCode, @Nullable Bundle extras);

    public abstract void onPostInitCompleteWithConnectionInfo(int statusCode, IBinder binder, ConnectionInfo info);

    /**
     * The ConnectionInfo overload goes to the WithConnectionInfo method, so it does not clash with
     * the Bundle-taking onPostInitComplete.
     */
    @Override
    public final void onPostInitComplete(int statusCode, IBinder binder, ConnectionInfo info) {
        onPostInitCompleteWithConnectionInfo(statusCode, binder, info);
    }

    @Override
    public final void onPostInitCompleteWithBinder(int statusCode, IBinder binder, Bundle extras) {
        onPostInitComplete(statusCode, binder, extras);
    }

    @Override
    public final void onAccountValidated(int statusCode, Bundle extras) {
        onDeprecatedAccountValidation(statusCode, extras);
    }

    @Override
    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
        // In each case the reads must follow the sender's write order: status, binder, then the
        // flagged parcelable.
        switch (code) {
            case 1:
                onPostInitComplete(data.readInt(), data.readStrongBinder(), ParcelUtils.readParcelable(data, Bundle.CREATOR));
                break;
            case 2:
                onDeprecatedAccountValidation(data.readInt(), ParcelUtils.readParcelable(data, Bundle.CREATOR));
                break;
            case 3:
                onPostInitCompleteWithConnectionInfo(data.readInt(), data.readStrongBinder(), ParcelUtils.readParcelable(data, ConnectionInfo.CREATOR));
                break;
            default:
                return false;
        }
        // Only handled codes write a reply; an unknown code returns false first and leaves the
        // reply untouched.
        reply.writeNoException();
        return true;
    }
}
