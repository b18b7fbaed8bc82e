package app.common;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Takes a request to send and tells the callback whether it was scheduled.
 */
public interface RequestSender {
    void send(OutgoingRequest request, TransportScheduleCallback callback);
}
