/*
 * Argument helpers for script built-ins: a count check that throws IllegalArgumentException, and a
 * cut from double to int.
 */
package app.common;

import java.util.List;

final class ScriptArgs {

    static void requireMinArgs(String function, int min, List args) {
        if (args.size() < min) {
            // For example, a one-item list with min 2 fails with "<function> requires at least 2
            // arguments".
            throw new IllegalArgumentException(String.format("%s requires at least %d arguments", function, min));
        }
    }

    /** NaN gives 0; fractions are cut towards zero. */
    static int toInt(Double number) {
        // Values beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
        return (int) number.doubleValue();
    }
}
