package app.common;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.rss.AbstractRSSReader;

/**
 * Base of the GS1 DataBar (RSS) readers: the counters a decode fills and the finder-pattern and
 * width helpers, which the library's AbstractRSSReader does.
 */
abstract class RssReaderBase extends OneDimensionalReader {

    private final int[] decodeFinderCounters = new int[4];
    private final int[] dataCharacterCounters = new int[8];
    private final float[] oddRoundingErrors = new float[4];
    private final float[] evenRoundingErrors = new float[4];
    private final int[] oddCounts = new int[4];
    private final int[] evenCounts = new int[4];

    protected final int[] getDecodeFinderCounters() {
        return decodeFinderCounters;
    }

    protected final int[] getDataCharacterCounters() {
        return dataCharacterCounters;
    }

    protected final float[] getOddRoundingErrors() {
        return oddRoundingErrors;
    }

    protected final float[] getEvenRoundingErrors() {
        return evenRoundingErrors;
    }

    protected final int[] getOddCounts() {
        return oddCounts;
    }

    protected final int[] getEvenCounts() {
        return evenCounts;
    }

    /**
     * Returns the index of the finder pattern that the counters match.
     */
    protected static int parseFinderValue(int[] counters, int[][] finderPatterns) throws BarcodeNotFoundException {
        try {
            return Library.finderValue(counters, finderPatterns);
        } catch (NotFoundException e) {
            throw BarcodeNotFoundException.getInstance();
        }
    }

    /**
     * Adds a module to the count that was rounded down the most.
     */
    protected static void increment(int[] counts, float[] errors) {
        Library.adjust(counts, errors, true);
    }

    /**
     * Takes a module from the count that was rounded up the most.
     */
    protected static void decrement(int[] counts, float[] errors) {
        Library.adjust(counts, errors, false);
    }

    protected static boolean isFinderPattern(int[] counters) {
        return Library.isFinder(counters);
    }

    /**
     * Never made: it only opens the library reader's protected helpers to this class.
     */
    private abstract static class Library extends AbstractRSSReader {
        static int finderValue(int[] counters, int[][] finderPatterns) throws NotFoundException {
            return parseFinderValue(counters, finderPatterns);
        }

        static void adjust(int[] counts, float[] errors, boolean up) {
            if (up) {
                increment(counts, errors);
            } else {
                decrement(counts, errors);
            }
        }

        static boolean isFinder(int[] counters) {
            return isFinderPattern(counters);
        }
    }
}
