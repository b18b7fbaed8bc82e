package app.common;

/**
 * The count starts at zero and only rises by one per increment; the target is fixed at
 * construction.
 */
final class CountedEntry extends IndexedEntry {
    private final EntryTarget target;
    private int count;

    CountedEntry(int first, int second, EntryTarget target) {
        super(first, second);
        this.target = target;
    }

    int getCount() {
        return this.count;
    }

    EntryTarget getTarget() {
        return this.target;
    }

    void increment() {
        ++this.count;
    }
}
