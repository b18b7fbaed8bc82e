/*
 * Turns a connection error code, plus optional extras, into a ConnectionStatus that is handed to
 * the subclass through deliver. Before delivery, the service connection is moved to
 * STATE_DISCONNECTED. Subclasses supply deliver and shouldSkip.
 */
package app.common;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.annotation.BinderThread;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

abstract class PendingIntentHandler extends ListenerCallback {

  public final int errorCode;
  @Nullable
  public final Bundle extras;
  final ServiceConnection serviceConnection;

  @BinderThread
  protected PendingIntentHandler(ServiceConnection serviceConnection, int errorCode, Bundle extras) {
    super(serviceConnection, true);
    this.serviceConnection = serviceConnection;
    this.errorCode = errorCode;
    this.extras = extras;
  }

  @Override
  protected final void handleResult(Object result) {
    ConnectionStatus status;
    // Code 0 gives INTERNAL_ERROR unless shouldSkip returns true. In that case neither the state nor the
    // callback is touched.
    if (this.errorCode == 0) {
      if (shouldSkip()) {
        return;
      }
      ServiceConnection.updateState(this.serviceConnection, ServiceConnection.STATE_DISCONNECTED, null);
      status = new ConnectionStatus(ConnectionResult.INTERNAL_ERROR, null);
    } else {
      ServiceConnection.updateState(this.serviceConnection, ServiceConnection.STATE_DISCONNECTED, null);
      // The pendingIntent extra, when present, travels with the error code; with null extras the
      // status carries no intent.
      status = new ConnectionStatus(this.errorCode, extras != null ? (PendingIntent) extras.getParcelable("pendingIntent") : null);
    }
    deliver(status);
  }

  @Override
  protected final void onCleared() {
  }


  protected abstract void deliver(ConnectionStatus status);

  /**
   * Consulted only when the error code is 0; returning true drops the result entirely.
   */
  protected abstract boolean shouldSkip();
}
