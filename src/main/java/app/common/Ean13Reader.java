/*
 * Wraps the library's EAN13Reader as a ProductCodeReader for EAN-13 rows.
 */
package app.common;

import com.google.zxing.oned.EAN13Reader;

/**
 * Reads EAN-13 rows.
 */
final class Ean13Reader extends ProductCodeReader {
    Ean13Reader() {
        super(new EAN13Reader());
    }
}
