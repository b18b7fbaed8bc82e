package app.common;

/**
 * No barcode, or no part of one, was found where it was looked for.
 */
public final class BarcodeNotFoundException extends ScanException {
    private static final BarcodeNotFoundException INSTANCE = new BarcodeNotFoundException();

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    private BarcodeNotFoundException() {
    }

    public static BarcodeNotFoundException getInstance() {
        return stackTracesEnabled ? new BarcodeNotFoundException() : INSTANCE;
    }
}
