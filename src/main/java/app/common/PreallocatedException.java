/*
 * Returns one shared instance with no stack trace unless ScanException.stackTracesEnabled is set;
 * then each call builds a fresh exception with its own trace.
 */
package app.common;

public final class PreallocatedException extends ScanException {
    private static final PreallocatedException PREALLOCATED;

    static {
        PREALLOCATED = new PreallocatedException();
        PREALLOCATED.setStackTrace(NO_TRACE);
    }

    private PreallocatedException() {
    }

    public static PreallocatedException getInstance() {
        return ScanException.stackTracesEnabled ? new PreallocatedException() : PREALLOCATED;
    }
}
