package app.common;

/**
 * Takes a request to send and tells the callback whether it was scheduled.
 */
public interface RequestSender {
    void send(OutgoingRequest request, ScheduleCallback callback);
}
