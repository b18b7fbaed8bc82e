package app.common;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * The store of events waiting for upload, as the transport runtime's EventStore.
 */
public interface ServiceStrategy extends EventStore {
}
