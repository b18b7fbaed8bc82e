package app.common;

import com.google.android.datatransport.Transformer;

/**
 * Turns an event's payload into what is sent, as the transport API's Transformer.
 */
public interface PayloadTransformer<T, U> extends Transformer<T, U> {
}
