package app.common;

/**
 * Barcode formats the readers report; the names are the library's BarcodeFormat names.
 */
public enum CodeFormat {
    EAN_8,
    EAN_13,
    RSS_14,
    UPC_A,
    UPC_E,
    /** A UPC/EAN 2- or 5-digit add-on. */
    UPC_EAN_EXTENSION
}
