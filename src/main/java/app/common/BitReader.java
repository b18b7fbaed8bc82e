/*
 * Reads bit fields of 1 to 32 bits from a byte array, most significant bit first. readBits
 * advances a shared cursor, made of a byte index and a bit offset within that byte, so consecutive
 * calls continue where the last one stopped.
 */
package app.common;

public final class BitReader {

    private final byte data[];
    private int bytePos;
    private int bitPos;

    public BitReader(byte bytes[]) {
        bytePos = 0;
        bitPos = 0;
        data = bytes;
    }

    public final int remainingBits() {
        return 8 * (data.length - bytePos) - bitPos;
    }

    public final int getBitPos() {
        return bitPos;
    }

    public final int getBytePos() {
        return bytePos;
    }

    public final int readBits(int i) {
        int result = 0;
        // A count outside 1..32, or one larger than the bits left, throws before the cursor moves.
        if (i <= 0 || i > 32 || i > remainingBits()) {
            throw new IllegalArgumentException(String.valueOf(i));
        }
        // Example: with bitPos 3 and i 10, the code takes the low 5 bits of the current byte,
        // moves to the next byte, then appends that byte's top 5 bits, leaving bitPos at 5.
        if (bitPos > 0) {
            int rest = 8 - bitPos;
            int use;
            if (i < rest) {
                use = i;
            } else {
                use = rest;
            }
            int shift = rest - use;
            int mask = (255 >> (8 - use)) << shift;
            int current = data[bytePos];
            result = (current & mask) >> shift;
            i -= use;
            if ((bitPos = (bitPos + use)) == 8) {
                bitPos = 0;
                bytePos = bytePos + 1;
            }
        }
        if (i > 0) {
            // Whole bytes are appended while the cursor is byte-aligned; a 32-bit read can set the
            // sign bit of the result.
            for ( ; i >= 8; i -= 8) {
                result = result << 8 | data[bytePos] & 255;
                bytePos = bytePos + 1;
            }

            if (i > 0) {
                int rest = 8 - i;
                int top = ((255 >> rest) << rest) & data[bytePos];
                result = result << i | (top >> rest);
                bitPos += i;
            }
        }
        return result;
    }
}
