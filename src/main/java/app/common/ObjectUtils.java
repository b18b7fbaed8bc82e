package app.common;

/**
 * Static utility methods pertaining to {@code Object}s.
 *
 */
public final class ObjectUtils {
    /**
     * Null-safe equality. Two nulls are equal, and null never equals a non-null value.
     */
    public static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null) {
            return false;
        }
        return a.equals(b);
    }
}
