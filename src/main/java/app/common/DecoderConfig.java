package app.common;

import com.google.zxing.common.reedsolomon.GenericGF;

/**
 * Settings of the Data Matrix decoder.
 */
final class DecoderConfig {

    /**
     * The Galois field of Data Matrix error correction, GF(256) over x^8 + x^5 + x^3 + x^2 + 1.
     */
    static final GenericGF CODEWORD_FIELD = GenericGF.DATA_MATRIX_FIELD_256;
}
