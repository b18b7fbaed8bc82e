package app.common;

/**
 * What a Data Matrix symbol holds: its corrected data codewords and the text they encode.
 */
public final class DecodedBytes {
    private final byte[] rawBytes;
    private final String text;

    DecodedBytes(byte[] rawBytes, String text) {
        this.rawBytes = rawBytes;
        this.text = text;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }

    public String getText() {
        return text;
    }
}
