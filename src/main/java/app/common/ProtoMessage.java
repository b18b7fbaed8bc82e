package app.common;

import com.google.protobuf.nano.MessageNano;

/**
 * A protocol-buffer message, as protobuf-javanano's MessageNano.
 */
public abstract class ProtoMessage extends MessageNano {
}
