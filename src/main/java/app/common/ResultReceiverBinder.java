package app.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

import androidx.annotation.Nullable;

/**
 * Binder interface a RemoteResultReceiver sends its results over: androidx's IResultReceiver.
 */
public interface ResultReceiverBinder extends IResultReceiver {

    abstract class Stub extends IResultReceiver.Stub implements ResultReceiverBinder {

        /** The receiver itself when it is in this process, else one that sends over the binder. */
        @Nullable
        public static ResultReceiverBinder asInterface(@Nullable IBinder binder) {
            IResultReceiver receiver = IResultReceiver.Stub.asInterface(binder);
            if (receiver == null || receiver instanceof ResultReceiverBinder) {
                return (ResultReceiverBinder) receiver;
            }
            return new ResultReceiverBinder() {
                @Override
                public void send(int resultCode, Bundle resultData) throws RemoteException {
                    receiver.send(resultCode, resultData);
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
