/*
 * Hands ZXing's UPC-E row decoder to the ProductCodeReader base.
 */
package app.common;

import com.google.zxing.oned.UPCEReader;

/**
 * Reads UPC-E rows.
 */
final class UpcEReader extends ProductCodeReader {
    UpcEReader() {
        super(new UPCEReader());
    }
}
