package app.common;

/**
 * Has no members and is final, so it cannot be subclassed.
 */
public final class EmptyHolder2 {
}
