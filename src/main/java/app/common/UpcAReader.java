/*
 * Hands ZXing's UPC-A row decoder to the ProductCodeReader base.
 */
package app.common;

import com.google.zxing.oned.UPCAReader;

/**
 * Reads UPC-A rows.
 */
final class UpcAReader extends ProductCodeReader {
    UpcAReader() {
        super(new UPCAReader());
    }
}
