/*
 * Delivers result codes and Bundles to onReceiveResult, across processes when parcelled. An
 * instance created locally handles send itself, either posting to its handler or calling directly.
 * Writing it to a Parcel exports a ReceiverStub binder. The copy rebuilt from that Parcel forwards
 * every send through the binder back to the original, where the stub again posts or calls
 * directly. Subclasses override onReceiveResult to act on results.
 */
package app.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@SuppressLint("BanParcelableUsage")
@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP_PREFIX})
public class RemoteResultReceiver implements Parcelable {
    public static final Creator<RemoteResultReceiver> CREATOR = new Creator<RemoteResultReceiver>() {
        public RemoteResultReceiver createFromParcel(Parcel in) {
            return new RemoteResultReceiver(in);
        }

        public RemoteResultReceiver[] newArray(int size) {
            return new RemoteResultReceiver[size];
        }
    };
    final Handler handler;
    ResultReceiverBinder receiver;
    // True only for instances built with the Handler constructor; parcel copies have no handler
    // and only forward results.
    final boolean synchronous;

    /**
     * A local receiver: results sent to it, or to a copy of it rebuilt from a Parcel, reach
     * onReceiveResult on the handler's thread, or the sender's when the handler is null.
     */
    public RemoteResultReceiver(Handler handler) {
        this.synchronous = true;
        this.handler = handler;
    }

    RemoteResultReceiver(Parcel in) {
        this.synchronous = false;
        this.handler = null;
        // Holds the proxy to the binder that writeToParcel wrote on the sending side.
        this.receiver = ResultReceiverBinder.Stub.asInterface(in.readStrongBinder());
    }

    class ReceiverStub extends ResultReceiverBinder.Stub {
        ReceiverStub() {
        }

        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                RemoteResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }

    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            RemoteResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    // On a parcel copy, a null binder sends nothing and a RemoteException from a gone process is
    // ignored, so the result is lost without any error.
    public void send(int resultCode, Bundle resultData) {
        if (this.synchronous) {
            if (this.handler != null) {
                this.handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onReceiveResult(resultCode, resultData);
            }
        } else if (this.receiver != null) {
            try {
                this.receiver.send(resultCode, resultData);
            } catch (RemoteException e) {
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    // Created lazily under the lock, so every parcelling of one instance writes the same binder.
    public void writeToParcel(Parcel out, int i) {
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new ReceiverStub();
            }
            out.writeStrongBinder(this.receiver.asBinder());
        }
    }
}
