package app.common;

import java.util.Iterator;

/**
 * Reads an UnmodifiableStringList in order; remove is refused.
 */
final class UnmodifiableStringIterator implements Iterator<String> {
    private final Iterator<?> items;

    UnmodifiableStringIterator(UnmodifiableStringList list) {
        this.items = list.delegate.iterator();
    }

    @Override
    public boolean hasNext() {
        return items.hasNext();
    }

    @Override
    public String next() {
        return (String) items.next();
    }
}
