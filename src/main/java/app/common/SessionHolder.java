/*
 * Abstract holder that pairs a SessionManager with an EventStore, and closing it closes the store.
 * Its Factory takes a Context through withContext, which returns a Factory for chaining, before
 * create builds the holder.
 */
package app.common;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import java.io.Closeable;
import java.io.IOException;

abstract class SessionHolder implements Closeable {
    abstract SessionManager getManager();
    abstract EventStore getStore();
    @Override
    public void close() throws IOException {
        getStore().close();
    }
    interface Factory {
        Factory withContext(Context context);
        SessionHolder create();
    }
}
