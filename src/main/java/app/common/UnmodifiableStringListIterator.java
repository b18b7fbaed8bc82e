/*
 * Walks the delegate with its own ListIterator that starts at the given index. Every move and
 * index query is forwarded to it, and each element is cast to String.
 */
package app.common;

import java.util.ListIterator;

/**
 * Reads an UnmodifiableStringList both ways from a position; add, set and remove are refused.
 */
class UnmodifiableStringListIterator implements ListIterator<String> {
    /**
     * Held as ListIterator<?>, so next and previous cast each element, and a non-String element in
     * the delegate throws ClassCastException there.
     */
    private final ListIterator<?> items;

    /**
     * index follows List.listIterator: 0 starts before the first element, size starts after the
     * last, and anything else throws IndexOutOfBoundsException.
     */
    UnmodifiableStringListIterator(UnmodifiableStringList list, int index) {
        this.items = list.delegate.listIterator(index);
    }

    @Override
    public boolean hasNext() {
        return items.hasNext();
    }

    @Override
    public String next() {
        return (String) items.next();
    }

    @Override
    public boolean hasPrevious() {
        return items.hasPrevious();
    }

    @Override
    public String previous() {
        return (String) items.previous();
    }

    @Override
    public int nextIndex() {
        return items.nextIndex();
    }

    @Override
    public int previousIndex() {
        return items.previousIndex();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void set(String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(String s) {
        throw new UnsupportedOperationException();
    }
}
