/*
 * Implements ServiceConnection.ConnectionCallbacks by passing each callback, with its argument
 * unchanged, to the ConnectionEventHandler given at construction.
 */
package app.common;

import android.os.Bundle;

import androidx.annotation.Nullable;

final class ConnectionCallbacksAdapter implements ServiceConnection.ConnectionCallbacks {
    /**
     * Set once in the constructor; both callbacks below forward to it.
     */
    final ConnectionEventHandler delegate;

    ConnectionCallbacksAdapter(ConnectionEventHandler connectionEventHandler) {
        this.delegate = connectionEventHandler;
    }

    @Override
    public final void onConnected(@Nullable Bundle bundle) {
        this.delegate.onConnected(bundle);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.delegate.onConnectionSuspended(cause);
    }
}
