/*
 * Binder interface for three callbacks a remote side calls. Two report that initialization
 * finished, with a status code and binder plus a ConnectionInfo or a Bundle, and one reports
 * account validation.
 */
package app.common;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.NonNull;

/**
 * Interface for get service callbacks and call it from remote.
 */
public interface ServiceCallbacks extends IInterface {
    void onPostInitComplete(int statusCode, IBinder binder, ConnectionInfo extras) throws RemoteException;

    void onPostInitCompleteWithBinder(int statusCode, @NonNull IBinder binder, @NonNull Bundle extras) throws RemoteException;

    void onAccountValidated(int statusCode, @NonNull Bundle extras) throws RemoteException;
}
