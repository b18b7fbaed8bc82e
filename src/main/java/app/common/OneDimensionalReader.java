package app.common;

import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.OneDReader;

import java.util.Map;

/**
 * Base of the readers that decode one row of a 1-D barcode.
 */
public abstract class OneDimensionalReader {

    /**
     * Forgets what earlier rows left behind.
     */
    public void reset() {
    }

    public abstract DecodeResult decodeRow(int rowNumber, BitRow row, Map<DecodeHint, ?> hints)
            throws BarcodeNotFoundException;

    /**
     * Fills counters with the widths of the runs of modules that start at start.
     */
    static void recordPattern(BitRow row, int start, int[] counters) throws BarcodeNotFoundException {
        try {
            Library.record(row.bits, start, counters, false);
        } catch (NotFoundException e) {
            throw BarcodeNotFoundException.getInstance();
        }
    }

    /**
     * The same for the runs that end just before start, read leftwards.
     */
    static void recordPatternInReverse(BitRow row, int start, int[] counters) throws BarcodeNotFoundException {
        try {
            Library.record(row.bits, start, counters, true);
        } catch (NotFoundException e) {
            throw BarcodeNotFoundException.getInstance();
        }
    }

    /**
     * Never made: it only opens the library reader's protected helpers to this class.
     */
    private abstract static class Library extends OneDReader {
        static void record(BitArray row, int start, int[] counters, boolean reverse) throws NotFoundException {
            if (reverse) {
                recordPatternInReverse(row, start, counters);
            } else {
                recordPattern(row, start, counters);
            }
        }
    }
}
