package app.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * Client side of a connection to a remote service. The broker's post-init reply comes in on a
 * binder thread (GmsClientCallbacks) and is handled on the client's looper: a service binder
 * connects the client, anything else goes to the failure handler as a ConnectionStatus.
 */
public class ServiceConnection {

    /** Told when the client has connected, or its connection is suspended. */
    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    static final int STATE_DISCONNECTED = 1;
    static final int STATE_CONNECTED = 4;

    private final Handler handler;
    private final ConnectionCallbacks callbacks;
    private final ConnectionFailureHandler failureHandler;
    int state = STATE_DISCONNECTED;
    @Nullable
    IBinder service;
    @Nullable
    ConnectionInfo connectionInfo;

    ServiceConnection(Looper looper, ConnectionCallbacks callbacks, ConnectionFailureHandler failureHandler) {
        this.handler = new Handler(looper);
        this.callbacks = callbacks;
        this.failureHandler = failureHandler;
    }

    static void updateState(ServiceConnection connection, int state, @Nullable IBinder service) {
        synchronized (connection) {
            connection.state = state;
            connection.service = service;
        }
    }

    static void applyConnectionInfo(ServiceConnection connection, ConnectionInfo connectionInfo) {
        connection.connectionInfo = connectionInfo;
    }

    public void onPostInitHandler(int statusCode, IBinder binder, @Nullable Bundle extras, int requestId) {
        handler.post(new PostInitReply(statusCode, binder, extras)::deliverCallback);
    }

    private final class PostInitReply extends PendingIntentHandler {
        @Nullable
        private final IBinder binder;

        PostInitReply(int statusCode, @Nullable IBinder binder, @Nullable Bundle extras) {
            super(ServiceConnection.this, statusCode, extras);
            this.binder = binder;
        }

        /** A success with a service binder connects; one without is reported as a failure. */
        @Override
        protected boolean shouldSkip() {
            if (binder == null) {
                return false;
            }
            updateState(ServiceConnection.this, STATE_CONNECTED, binder);
            callbacks.onConnected(null);
            return true;
        }

        @Override
        protected void deliver(ConnectionStatus status) {
            failureHandler.onConnectionFailed(status);
        }
    }
}
