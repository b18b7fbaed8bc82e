/*
 * A script array over the CachedValue items held by Source. deepCopy copies each item recursively,
 * and iteration and toString walk the items in order.
 */
package app.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;

/**
 * A script list over the given items; iterating it gives the items.
 */
public final class JsList extends Source implements CachedValue {

    public JsList(List<CachedValue> items) {
        super(items);
    }

    @Override
    public CachedValue deepCopy() {
        List<CachedValue> copy = new ArrayList<>();
        for (CachedValue item : items) {
            copy.add(item.deepCopy());
        }
        return new JsList(copy);
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    @Override
    public String getClassName() {
        return "[object Array]";
    }

    @Override
    public Boolean toBoolean() {
        // An array is truthy even when it is empty.
        return true;
    }

    @Override
    public Double toNumber() {
        // Every list converts to NaN, whatever its items.
        return Double.NaN;
    }

    @Override
    public String toString() {
        // Items are joined by commas with no brackets, so a list holding the numbers 1 and 2
        // prints "1,2".
        StringJoiner joined = new StringJoiner(",");
        for (CachedValue item : items) {
            joined.add(item.toString());
        }
        return joined.toString();
    }
}
