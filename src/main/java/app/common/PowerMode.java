/*
 * Names two operating modes, with ordinal 0 for LOW_POWER and 1 for HIGH_SPEED.
 */
package app.common;

public enum PowerMode {
    LOW_POWER, HIGH_SPEED
}
