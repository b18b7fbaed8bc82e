package app.common;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

abstract class SessionHolder implements Closeable {
    abstract SessionManager getManager();
    abstract ServiceStrategy getStore();
    @Override
    public void close() throws IOException {
        // Closing closes only the store; the manager is not touched.
        getStore().close();
    }
    interface Factory {
        Factory withContext(Context context);
        SessionHolder create();
    }
}
