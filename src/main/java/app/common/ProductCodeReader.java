package app.common;

import com.google.zxing.ChecksumException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.oned.UPCEANReader;

import java.util.Map;

/**
 * Base of the UPC/EAN readers. A row is decoded by the library's reader for the format, from a
 * start guard found here; the guard and digit search is also used for the add-ons.
 */
abstract class ProductCodeReader {

    private static final int[] START_GUARD = {1, 1, 1};
    /**
     * Widest total difference, in modules, between a run of elements and the pattern it matches.
     */
    private static final float MAX_MISMATCH = 1.0f;
    /**
     * Element widths (space, bar, space, bar) of the L-code of each digit, then of the G-code,
     * which is the L-code reversed.
     */
    private static final int[][] DIGITS = new int[20][];

    static {
        int[][] lCodes = {
                {3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
                {1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2},
        };
        for (int d = 0; d < 10; d++) {
            DIGITS[d] = lCodes[d];
            DIGITS[d + 10] = new int[]{lCodes[d][3], lCodes[d][2], lCodes[d][1], lCodes[d][0]};
        }
    }

    private final UPCEANReader reader;

    ProductCodeReader(UPCEANReader reader) {
        this.reader = reader;
    }

    /**
     * Finds the first start guard (bar, space, bar of one module each) with white before it at
     * least as wide as the guard, and returns its start and end.
     */
    static int[] findStartGuardPattern(BitRow row) throws BarcodeNotFoundException {
        int offset = 0;
        while (true) {
            int[] range = findGuardPattern(row, offset, false, START_GUARD);
            int quietStart = 2 * range[0] - range[1];
            if (quietStart >= 0 && row.bits.isRange(quietStart, range[0], false)) {
                return range;
            }
            offset = range[1];
        }
    }

    /**
     * Finds the first run of elements from offset whose widths are in the proportions of
     * pattern, starting with white or black, and returns its start and end (exclusive).
     */
    static int[] findGuardPattern(BitRow row, int offset, boolean whiteFirst, int[] pattern)
            throws BarcodeNotFoundException {
        int size = row.getSize();
        int x = offset;
        while (x < size && row.get(x) == whiteFirst) {
            x++;
        }
        int[] runs = new int[pattern.length];
        int count = 0;
        int start = x;
        while (x < size) {
            int runStart = x;
            boolean black = row.get(x);
            while (x < size && row.get(x) == black) {
                x++;
            }
            runs[count++] = x - runStart;
            if (count == runs.length) {
                if (mismatch(runs, pattern) < MAX_MISMATCH) {
                    return new int[]{start, x};
                }
                // Slide by two elements so that the window starts with the same colour.
                start += runs[0] + runs[1];
                System.arraycopy(runs, 2, runs, 0, count - 2);
                count -= 2;
            }
        }
        throw BarcodeNotFoundException.getInstance();
    }

    /**
     * Reads the digit whose four elements start at offset, leaving their widths in runs. Returns
     * the digit, plus 10 for a G-code.
     */
    static int decodeDigit(BitRow row, int offset, int[] runs) throws BarcodeNotFoundException {
        OneDimensionalReader.recordPattern(row, offset, runs);
        int best = -1;
        float bestMismatch = MAX_MISMATCH;
        for (int d = 0; d < DIGITS.length; d++) {
            float m = mismatch(runs, DIGITS[d]);
            if (m < bestMismatch) {
                best = d;
                bestMismatch = m;
            }
        }
        if (best < 0) {
            throw BarcodeNotFoundException.getInstance();
        }
        return best;
    }

    /**
     * Reads count add-on digits from offset into digits; between two digits lies a separator of
     * one space and one bar. Returns the parity (a 1 bit per G-code, first digit highest) and the
     * end of the last digit.
     */
    static int[] readExtensionDigits(BitRow row, int offset, int count, StringBuilder digits)
            throws BarcodeNotFoundException {
        int[] runs = new int[4];
        int parity = 0;
        for (int i = 0; i < count; i++) {
            int digit = decodeDigit(row, offset, runs);
            digits.append((char) ('0' + digit % 10));
            parity = parity << 1 | digit / 10;
            offset += MathUtils.sum(runs);
            if (i < count - 1) {
                offset = row.bits.getNextUnset(row.bits.getNextSet(offset));
            }
        }
        return new int[]{parity, offset};
    }

    /**
     * Total difference, in modules, between the widths of runs and those of pattern.
     */
    private static float mismatch(int[] runs, int[] pattern) {
        float module = (float) MathUtils.sum(runs) / MathUtils.sum(pattern);
        float total = 0;
        for (int i = 0; i < runs.length; i++) {
            total += Math.abs(runs[i] / module - pattern[i]);
        }
        return total;
    }

    void reset() {
        reader.reset();
    }

    /**
     * Decodes the row from the given start guard. The hints are not handed on: none of them
     * changes a UPC/EAN decode.
     */
    DecodeResult decodeRow(int rowNumber, BitRow row, int[] startGuardRange, Map<DecodeHint, ?> hints)
            throws ScanException {
        Result result;
        try {
            result = reader.decodeRow(rowNumber, row.bits, startGuardRange, null);
        } catch (NotFoundException e) {
            throw BarcodeNotFoundException.getInstance();
        } catch (ChecksumException e) {
            throw PreallocatedException.getInstance();
        } catch (com.google.zxing.FormatException e) {
            throw FormatException.getInstance();
        }
        ResultPoint[] points = result.getResultPoints();
        ImagePoint[] imagePoints = new ImagePoint[points.length];
        for (int i = 0; i < points.length; i++) {
            imagePoints[i] = new ImagePoint(points[i].getX(), points[i].getY());
        }
        DecodeResult decoded = new DecodeResult(result.getText(), result.getRawBytes(), imagePoints,
                CodeFormat.valueOf(result.getBarcodeFormat().name()));
        if (result.getResultMetadata() != null) {
            for (Map.Entry<ResultMetadataType, Object> entry : result.getResultMetadata().entrySet()) {
                decoded.putMetadata(MetadataKey.valueOf(entry.getKey().name()), entry.getValue());
            }
        }
        return decoded;
    }
}
