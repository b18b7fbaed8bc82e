/*
 * An AutoValue class for one event bound for a TransportTarget. Its target, name, event,
 * transformer and encoding are set through the generated Builder. getPayload runs the event's
 * payload through the transformer to produce the bytes to send.
 */
package app.common;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;
import com.google.auto.value.AutoValue;

/**
 * One event on its way to a target, with what encodes its payload.
 */
@AutoValue
public abstract class OutgoingRequest {

    public abstract TransportTarget getTarget();

    public abstract String getName();

    abstract TaskResult<?> getEvent();

    abstract Transformer<?, byte[]> getTransformer();

    public abstract Encoding getEncoding();

    /** The event's payload as the transformer encodes it. */
    @SuppressWarnings("unchecked")
    public byte[] getPayload() {
        // Because of the unchecked cast, nothing at compile time checks that the transformer
        // accepts the payload's type. With the builder's wildcard types, keeping the two matched
        // is up to the caller.
        return ((Transformer<Object, byte[]>) getTransformer()).apply(getEvent().getPayload());
    }

    public static Builder builder() {
        return new AutoValue_OutgoingRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setTarget(TransportTarget target);

        public abstract Builder setName(String name);

        abstract Builder setEvent(TaskResult<?> event);

        abstract Builder setTransformer(Transformer<?, byte[]> transformer);

        abstract Builder setEncoding(Encoding encoding);

        /**
         * The generated build() fails if any of the five properties was left unset, since none of
         * them is marked nullable.
         */
        public abstract OutgoingRequest build();
    }
}
