package app.common;

/**
 * Reads an UnmodifiableStringList in order from its start; remove is refused.
 */
final class UnmodifiableStringIterator extends UnmodifiableStringListIterator {

    UnmodifiableStringIterator(UnmodifiableStringList list) {
        super(list, 0);
    }
}
