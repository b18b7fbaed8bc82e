/*
 * Binder interface for a remote service that reports its version and logs named events with a
 * bundle and time.
 */
package app.common;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteService extends IInterface {
    int getVersion() throws RemoteException;

    void logEvent(String source, String name, Bundle bundle, long time) throws RemoteException;
}
