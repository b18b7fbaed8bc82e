/*
 * Base IInterface that stores a binder and its interface descriptor; asBinder returns the binder
 * given to the constructor, and subclasses supply both values.
 */
package app.common;

import android.os.IBinder;
import android.os.IInterface;

public class RemoteInterface implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteInterface(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    public IBinder asBinder() {
        return this.binder;
    }
}
