package app.common;

/**
 * Base of the readers' checked exceptions. The subclasses share one instance each without a stack
 * trace, unless stackTracesEnabled is set.
 */
public abstract class ScanException extends Exception {
    static final StackTraceElement[] NO_TRACE = new StackTraceElement[0];
    static boolean stackTracesEnabled = false;

    ScanException() {
    }
}
