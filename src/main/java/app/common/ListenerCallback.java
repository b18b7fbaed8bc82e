package app.common;

import androidx.annotation.Nullable;

/**
 * One reply for a connection: deliverCallback hands the listener to handleResult once; a reply
 * delivered again, with its listener gone, is only cleared.
 */
abstract class ListenerCallback {
    @Nullable
    private Object listener;

    ListenerCallback(ServiceConnection connection, Object listener) {
        this.listener = listener;
    }

    protected abstract void handleResult(Object listener);

    protected abstract void onCleared();

    final void deliverCallback() {
        Object current;
        synchronized (this) {
            current = listener;
            listener = null;
        }
        if (current != null) {
            handleResult(current);
        } else {
            onCleared();
        }
    }
}
