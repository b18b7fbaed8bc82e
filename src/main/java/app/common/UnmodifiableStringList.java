/*
 * Read-only list view over a RawStringList: reads go through to the delegate, so later changes to
 * it show here. add, set and remove come from AbstractList, which throws
 * UnsupportedOperationException for them.
 */
package app.common;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class UnmodifiableStringList extends AbstractList implements RawStringList, RandomAccess {
    final RawStringList delegate;

    public UnmodifiableStringList(RawStringList delegate) {
        this.delegate = delegate;
    }

    public final Object get(int i) {
        // Elements are cast to String here, while getRawItem returns the delegate's item without
        // the cast.
        return (String) this.delegate.get(i);
    }

    public final Iterator<String> iterator() {
        return new UnmodifiableStringIterator(this);
    }

    public final ListIterator<String> listIterator(int i) {
        return new UnmodifiableStringListIterator(this, i);
    }

    @Override
    public final RawStringList unmodifiableView() {
        // The list is already read-only, so it returns itself instead of wrapping again.
        return this;
    }

    public final int size() {
        return this.delegate.size();
    }

    @Override
    public final Object getRawItem(int i) {
        return this.delegate.getRawItem(i);
    }

    @Override
    public final List<?> getRawList() {
        return this.delegate.getRawList();
    }
}
