/*
 * Receives post-initialization callbacks from a remote service on a binder thread and forwards
 * them once to the owning ServiceConnection along with the request id. The connection field is
 * cleared after the first forward, so a second callback fails the null check with
 * NullPointerException. The connection-info variant applies that info to the connection first and
 * then delegates to the plain variant with the info's bundle. The deprecated account-validation
 * callback is only logged.
 */
package app.common;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.BinderThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;

public final class GmsClientCallbacks extends GmsClientCallback {
    @Nullable
    private ServiceConnection connection;
    /**
     * Given back unchanged with each forwarded result.
     */
    private final int requestId;

    public GmsClientCallbacks(@NonNull ServiceConnection connection, int requestId) {
        this.connection = connection;
        this.requestId = requestId;
    }

    @Override
    @BinderThread
    public final void onDeprecatedAccountValidation(int statusCode, @Nullable Bundle extras) {
        // Logged at wtf level with a fresh Exception so the log carries a stack trace, and
        // otherwise ignored.
        Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
    }

    @Override
    @BinderThread
    public final void onPostInitCompleteWithConnectionInfo(int statusCode, @NonNull IBinder binder, @NonNull ConnectionInfo connectionInfo) {
        ServiceConnection serviceConnection = this.connection;
        Preconditions.checkNotNull(serviceConnection, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
        Preconditions.checkNotNull(connectionInfo);
        // Must run before onPostInitComplete, because that call clears the connection field.
        ServiceConnection.applyConnectionInfo(serviceConnection, connectionInfo);
        onPostInitComplete(statusCode, binder, connectionInfo.bundle);
    }

    @Override
    @BinderThread
    public final void onPostInitComplete(int statusCode, @NonNull IBinder binder, @Nullable Bundle extras) {
        ServiceConnection serviceConnection = this.connection;
        Preconditions.checkNotNull(serviceConnection, "onPostInitComplete can be called only once per call to getRemoteService");
        serviceConnection.onPostInitHandler(statusCode, binder, extras, this.requestId);
        // Cleared only after forwarding, so an exception in onPostInitHandler leaves the
        // connection set.
        this.connection = null;
    }
}
