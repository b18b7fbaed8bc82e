/*
 * Abstract source of a Context and an optional service descriptor for a connection.
 */
package app.common;

import android.content.Context;

import javax.annotation.Nullable;

abstract class ConnectionParams {
    ConnectionParams() {
    }

    abstract Context getContext();

    @Nullable
    abstract ServiceDescriptor getServiceInfo();
}
