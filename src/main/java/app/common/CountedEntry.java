package app.common;

/**
 * The count starts at zero and only rises by one per increment; the target is fixed at
 * construction.
 */
final class CountedEntry extends DataChar {
    private final FinderPatternInfo target;
    private int count;

    CountedEntry(int first, int second, FinderPatternInfo target) {
        super(first, second);
        this.target = target;
    }

    int getCount() {
        return this.count;
    }

    FinderPatternInfo getTarget() {
        return this.target;
    }

    void incrementCount() {
        ++this.count;
    }
}
