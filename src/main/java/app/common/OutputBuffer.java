package app.common;

import com.google.protobuf.nano.CodedOutputByteBufferNano;

/**
 * Protocol-buffer output into a byte array, through protobuf-javanano's CodedOutputByteBufferNano.
 */
final class OutputBuffer {
    final CodedOutputByteBufferNano output;

    private OutputBuffer(CodedOutputByteBufferNano output) {
        this.output = output;
    }

    static OutputBuffer wrap(byte[] bytes) {
        return new OutputBuffer(CodedOutputByteBufferNano.newInstance(bytes));
    }
}
