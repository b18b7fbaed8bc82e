/*
 * Names a transport backend as the runtime's TransportContext, always with no extras and default
 * priority, so the backend name is the only thing that varies between targets.
 */
package app.common;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * Where events go: a backend by name, as the transport runtime's TransportContext.
 */
public final class TransportTarget extends TransportContext {
    private final String backendName;

    public TransportTarget(String backendName) {
        this.backendName = backendName;
    }

    @Override
    public String getBackendName() {
        return backendName;
    }

    @Override
    public byte[] getExtras() {
        // Null extras mean the context carries nothing beyond its backend name and priority.
        return null;
    }

    @Override
    public Priority getPriority() {
        return Priority.DEFAULT;
    }
}
