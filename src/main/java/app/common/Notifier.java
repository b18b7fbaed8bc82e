package app.common;

/**
 * Holds the Listener type that EmptyCallback implements.
 */
public final class Notifier {

    /** A listener with nothing it must answer. */
    public interface Listener {
    }
}
