package app.common;

import com.google.auto.value.AutoValue;

/**
 * One event on its way to a target, with what encodes its payload.
 */
@AutoValue
public abstract class OutgoingRequest {

    public abstract TransportTarget getTarget();

    public abstract String getName();

    abstract TaskResult<?> getEvent();

    abstract PayloadTransformer<?, byte[]> getTransformer();

    public abstract PayloadEncoding getEncoding();

    /** The event's payload as the transformer encodes it. */
    @SuppressWarnings("unchecked")
    public byte[] getPayload() {
        return ((PayloadTransformer<Object, byte[]>) getTransformer()).apply(getEvent().getPayload());
    }

    public static Builder builder() {
        return new AutoValue_OutgoingRequest.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract Builder setTarget(TransportTarget target);

        public abstract Builder setName(String name);

        abstract Builder setEvent(TaskResult<?> event);

        abstract Builder setTransformer(PayloadTransformer<?, byte[]> transformer);

        abstract Builder setEncoding(PayloadEncoding encoding);

        public abstract OutgoingRequest build();
    }
}
