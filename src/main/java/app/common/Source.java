package app.common;

import java.util.List;

/**
 * Holds the items of a script list.
 */
public class Source {
    public final List<CachedValue> items;

    public Source(List<CachedValue> items) {
        this.items = items;
    }
}
