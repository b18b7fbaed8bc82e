/*
 * Null-tolerant equality: two nulls or one shared reference match; otherwise obj1.equals(obj2)
 * decides, and a null obj1 gives false.
 */
package app.common;

public final class EqualityUtil {
    public static boolean equal(Object obj1, Object obj2) {
        if (obj1 != obj2) {
            return obj1 != null && obj1.equals(obj2);
        }
        return true;
    }

}
