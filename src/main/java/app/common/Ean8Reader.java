/*
 * Wraps the library's EAN8Reader as a ProductCodeReader for EAN-8 rows.
 */
package app.common;

import com.google.zxing.oned.EAN8Reader;

/**
 * Reads EAN-8 rows.
 */
final class Ean8Reader extends ProductCodeReader {
    Ean8Reader() {
        super(new EAN8Reader());
    }
}
