package app.common;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Told whether an event was scheduled: a null exception on success, as the transport API's
 * TransportScheduleCallback.
 */
public interface ScheduleCallback extends TransportScheduleCallback {
}
