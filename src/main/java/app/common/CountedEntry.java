package app.common;

/**
 * The count starts at zero and only rises by one per increment; the finder pattern is fixed
 * at construction.
 */
final class CountedEntry extends DataChar {
    private final FinderPatternInfo finderPattern;
    private int count;

    CountedEntry(int value, int checksumPortion, FinderPatternInfo finderPattern) {
        super(value, checksumPortion);
        this.finderPattern = finderPattern;
    }

    int getCount() {
        return this.count;
    }

    FinderPatternInfo getFinderPattern() {
        return this.finderPattern;
    }

    void incrementCount() {
        ++this.count;
    }
}
