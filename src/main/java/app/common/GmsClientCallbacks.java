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
    private final int requestId;

    public GmsClientCallbacks(@NonNull ServiceConnection serviceConnection, int i) {
        this.connection = serviceConnection;
        this.requestId = i;
    }

    /**
     * Only logs; the connection is left untouched.
     */
    @Override
    @BinderThread
    public final void onDeprecatedAccountValidation(int i, @Nullable Bundle bundle) {
        Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
    }

    @Override
    @BinderThread
    public final void onPostInitCompleteWithConnectionInfo(int i, @NonNull IBinder iBinder, @NonNull ConnectionInfo connectionInfo) {
        // Applies the connection info, then delegates, so the connection is cleared here too.
        ServiceConnection serviceConnection = this.connection;
        Preconditions.checkNotNull(serviceConnection, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
        Preconditions.checkNotNull(connectionInfo);
        ServiceConnection.applyConnectionInfo(serviceConnection, connectionInfo);
        onPostInitComplete(i, iBinder, connectionInfo.bundle);
    }

    @Override
    @BinderThread
    public final void onPostInitComplete(int i, @NonNull IBinder iBinder, @Nullable Bundle bundle) {
        // The connection is cleared after the first call, so a second call fails this check.
        ServiceConnection serviceConnection = this.connection;
        Preconditions.checkNotNull(serviceConnection, "onPostInitComplete can be called only once per call to getRemoteService");
        serviceConnection.onPostInitHandler(i, iBinder, bundle, this.requestId);
        this.connection = null;
    }
}
