/*
 * Turns task results into transport sends. Each TaskResult it receives is wrapped in an
 * OutgoingRequest, together with the endpoint, tag, encoder and encoding fixed at construction,
 * and handed to the RequestSender.
 */
package app.common;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.TransportScheduleCallback;

final class ConfiguredRequest<T> implements TaskListener<T> {
    private final TransportTarget endpoint;
    private final String tag;
    private final Encoding encoding;
    private final Transformer<T, byte[]> encoder;
    private final RequestSender transport;

    ConfiguredRequest(TransportTarget endpoint, String tag, Encoding encoding, Transformer<T, byte[]> encoder, RequestSender transport) {
        this.endpoint = endpoint;
        this.tag = tag;
        this.encoding = encoding;
        this.encoder = encoder;
        this.transport = transport;
    }

    private static void ignoreResult(Exception exception) {
    }

    @Override
    public void onValue(TaskResult<T> event) {
        // The send outcome is dropped here: the callback does nothing with a reported exception.
        execute(event, exception -> ignoreResult(exception));
    }

    /**
     * Callers that need the send outcome call this directly with their own callback.
     */
    public void execute(TaskResult<T> event, TransportScheduleCallback callback) {
        transport.send(OutgoingRequest.builder()
                .setTarget(endpoint)
                .setEvent(event)
                .setName(tag)
                .setTransformer(encoder)
                .setEncoding(encoding)
                .build(), callback);
    }
}
