package app.common;

import com.google.zxing.common.BitMatrix;

/**
 * The modules of one Data Matrix symbol, finder and timing patterns included, one bit each (true
 * for dark): the library's BitMatrix under the name the decoder uses.
 */
public final class ByteSource {
    final BitMatrix bits;

    public ByteSource(BitMatrix bits) {
        this.bits = bits;
    }
}
