/*
 * Holds one mutable int, which both constructors leave at zero.
 */
package app.common;

final class Slot {
    int value;

    private Slot() {
    }

    Slot(Builder builder) {
    }
}
