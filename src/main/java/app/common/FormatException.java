package app.common;

/**
 * A barcode was found but its content breaks the format's rules.
 */
public final class FormatException extends ScanException {
    private static final FormatException INSTANCE = new FormatException();

    static {
        INSTANCE.setStackTrace(NO_TRACE);
    }

    private FormatException() {
    }

    public static FormatException getInstance() {
        return stackTracesEnabled ? new FormatException() : INSTANCE;
    }
}
