package app.common;

/**
 * An unchecked exception, so callers need not declare it.
 */
public class RuntimeFailure extends RuntimeException {

    /**
     * Creates a new exception with the specified detail message.
     *
     * @param message the detail message
     */
    public RuntimeFailure(String message) {
        super(message);
    }
}
