package app.common;

import com.google.zxing.common.BitArray;

/**
 * One scanned row of modules, true for black: the library's BitArray under the name the readers
 * use.
 */
public final class BitRow {
    final BitArray bits;

    public BitRow(BitArray bits) {
        this.bits = bits;
    }

    public boolean get(int i) {
        return bits.get(i);
    }

    public int getSize() {
        return bits.getSize();
    }

    /**
     * Reverses the row in place.
     */
    public void reverse() {
        bits.reverse();
    }
}
