/*
 * Decodes a 14-digit GS1 DataBar (RSS-14) symbol from pixel rows, one row per decodeRow call. Each
 * call reads the left half of the row, then reverses the row to read the right half with the same
 * logic, then restores it. Each half is found by its finder pattern. Its outside and inside data
 * characters are turned into module counts and values, and the pair is tallied in outsideResults
 * or insideResults. A result is returned once a left and a right entry have each been seen in more
 * than one row and their checksums agree. reset clears the tallies.
 */
package app.common;

import com.google.zxing.oned.rss.RSSUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A decoder for the 14-digit GS1 DataBar (RSS-14) barcode.
 */
public final class Rss14Reader extends RssReaderBase {

    /**
     * Per-group tables for the outside character, indexed by a group derived from its odd module
     * sum. The character's value is vOdd times the width entry, plus vEven, plus the total entry.
     */
    private static final int[] OUTSIDE_WIDTHS = {1, 10, 34, 70, 126};
    /**
     * Per-group tables for the inside character, with the group taken from its even module sum.
     * The value is vEven times INSIDE_WIDTHS[group], plus vOdd, plus INSIDE_TOTALS[group].
     */
    private static final int[] INSIDE_WIDTHS = {4, 20, 48, 81};
    private static final int[] OUTSIDE_TOTALS = {0, 161, 961, 2015, 2715};
    private static final int[] INSIDE_TOTALS = {0, 336, 1036, 1516};
    /**
     * ODD_SUBSET gives the widest odd element for outside groups, and EVEN_SUBSET gives the widest
     * odd element for inside groups. In both cases the widest even element is 9 minus that.
     */
    private static final int[] ODD_SUBSET = {8, 6, 4, 3, 1};
    private static final int[] EVEN_SUBSET = {2, 4, 6, 8};
    /**
     * Candidate four-element module patterns handed to parseFinderValue, which derives the
     * detected finder's value from them.
     */
    private static final int[][] FINDER_PATTERNS = {
            {3, 8, 2, 1},
            {3, 5, 5, 1},
            {3, 3, 7, 1},
            {3, 1, 9, 1},
            {2, 7, 4, 1},
            {2, 5, 6, 1},
            {2, 3, 8, 1},
            {1, 5, 7, 1},
            {1, 3, 9, 1},
    };

    /**
     * Tallies of decoded halves, kept across decodeRow calls until reset. Entries with the same
     * value share one counter.
     */
    private final List<CountedEntry> outsideResults = new ArrayList<>();
    private final List<CountedEntry> insideResults = new ArrayList<>();


    private static boolean checkChecksum(CountedEntry left, CountedEntry right) {
        // Taking the sum modulo 79 keeps checkValue in 0..78 for nonnegative portions. The target
        // skips two numbers: left finder 1 with right 0 gives 9, reduced to 8; left 8 with right 8
        // gives 80, reduced to 78.
        int checkValue = (left.getChecksumPortion() + (16 * right.getChecksumPortion())) % 79;
        int targetCheckValue =
                9 * left.getFinderPattern().getValue() + right.getFinderPattern().getValue();
        if (targetCheckValue > 72) {
            targetCheckValue--;
        }
        if (targetCheckValue > 8) {
            targetCheckValue--;
        }
        return checkValue == targetCheckValue;
    }

    private static DecodeResult buildResult(CountedEntry left, CountedEntry right) {
        // The left half's value is scaled by 4537077 and added to the right half's value to form
        // the 13-digit body.
        long leftChecksumPortion = 4537077L * left.getValue();
        long rightChecksumPortion = right.getValue();
        long symbolValue = leftChecksumPortion + rightChecksumPortion;
        String text = String.valueOf(symbolValue);
        StringBuilder buffer = new StringBuilder(14);
        // Left-pads with zeros so the body is 13 digits; for example, 123 becomes ten zeros
        // followed by 123.
        for (int i = 13 - text.length(); i > 0; i--) {
            buffer.append('0');
        }
        buffer.append(text);
        int checkDigit = 0;
        // Digits at even positions (1st, 3rd, ...) weigh 3 and the rest weigh 1. A weighted sum of
        // 57 gives a check digit of 10 - 7 = 3, and a sum ending in 0 gives 0 rather than 10.
        for (int i = 0; i < 13; i++) {
            int digit = buffer.charAt(i) - '0';
            if ((i & 0x01) == 0) {
                digit *= 3;
            }
            checkDigit += digit;
        }
        checkDigit = 10 - (checkDigit % 10);
        if (checkDigit == 10) {
            checkDigit = 0;
        }
        buffer.append(checkDigit);
        // The result points are the first two points of each finder pattern, left half first.
        ImagePoint[] leftPoints = left.getFinderPattern().getResultPoints();
        ImagePoint[] rightPoints = right.getFinderPattern().getResultPoints();
        return new DecodeResult(
                buffer.toString(),
                null,
                new ImagePoint[]{
                        leftPoints[0], leftPoints[1], rightPoints[0], rightPoints[1],
                },
                CodeFormat.RSS_14);
    }

    /**
     * @param newEntry entry to consider adding
     */
    private static void addPossibleResult(Collection<CountedEntry> possibleResults, CountedEntry newEntry) {
        // A failed half arrives as null and leaves the tallies unchanged.
        if (newEntry == null) {
            return;
        }

        boolean found = false;
        for (CountedEntry pair : possibleResults) {
            // Entries are matched on value alone. A repeat bumps the existing count, and the new
            // entry, with its own checksum and pattern, is dropped.
            if (pair.getValue() == newEntry.getValue()) {
                pair.incrementCount();
                found = true;
                break;
            }
        }

        if (!found) {
            possibleResults.add(newEntry);
        }
    }

    /**
     * Adjust the odd and even counts to balance the widths.
     *
     * @param rightFinderPattern true when adjusting the outside character
     * @param numModules total number of modules
     * @throws BarcodeNotFoundException if checks fail
     */
    private void adjustCounts(boolean rightFinderPattern, int numModules) throws BarcodeNotFoundException {
        // These are sums of the rounded module counts set by decodeDataCharacter.
        // rightFinderPattern is true for the outside character, which allows odd and even sums of
        // 4 to 12. The inside character allows odd sums of 5 to 11 and even sums of 4 to 10.
        int oddSum = MathUtils.sum(getOddCounts());
        int evenSum = MathUtils.sum(getEvenCounts());
        boolean incrementOdd = false;
        boolean decrementOdd = false;
        boolean incrementEven = false;
        boolean decrementEven = false;
        if (rightFinderPattern) {
            if (oddSum > 12) {
                decrementOdd = true;
            } else if (oddSum < 4) {
                incrementOdd = true;
            }
            if (evenSum > 12) {
                decrementEven = true;
            } else if (evenSum < 4) {
                incrementEven = true;
            }
        } else {
            if (oddSum > 11) {
                decrementOdd = true;
            } else if (oddSum < 5) {
                incrementOdd = true;
            }
            if (evenSum > 10) {
                decrementEven = true;
            } else if (evenSum < 4) {
                incrementEven = true;
            }
        }
        // This is the difference between the rounded total and the modules the character must
        // span; only -1, 0 or 1 can be repaired. Outside example: odd 9 plus even 8 against 16
        // modules gives 1. An odd odd sum is bad there, so one odd module is removed, giving 8 +
        // 8.
        int checksumPortion = oddSum + evenSum - numModules;
        // The outside character needs an even odd sum and the inside character an odd one. Both
        // need an even even sum.
        boolean oddParityBad = (oddSum & 0x01) == (rightFinderPattern ? 1 : 0);
        boolean evenParityBad = (evenSum & 0x01) == 1;
        if (checksumPortion == 1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw BarcodeNotFoundException.getInstance();
                }
                decrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw BarcodeNotFoundException.getInstance();
                }
                decrementEven = true;
            }
        } else if (checksumPortion == -1) {
            if (oddParityBad) {
                if (evenParityBad) {
                    throw BarcodeNotFoundException.getInstance();
                }
                incrementOdd = true;
            } else {
                if (!evenParityBad) {
                    throw BarcodeNotFoundException.getInstance();
                }
                incrementEven = true;
            }
        } else if (checksumPortion == 0) {
            // The total is already right but both parities are bad, so one module moves from the
            // larger side to the smaller one and the total stays the same.
            if (oddParityBad) {
                if (!evenParityBad) {
                    throw BarcodeNotFoundException.getInstance();
                }
                if (oddSum < evenSum) {
                    incrementOdd = true;
                    decrementEven = true;
                } else {
                    decrementOdd = true;
                    incrementEven = true;
                }
            } else {
                if (evenParityBad) {
                    throw BarcodeNotFoundException.getInstance();
                }
                // Nothing to do!
            }
        } else {
            throw BarcodeNotFoundException.getInstance();
        }
        // A side that is marked both to grow and to shrink cannot be balanced, so decoding fails.
        if (incrementOdd) {
            if (decrementOdd) {
                throw BarcodeNotFoundException.getInstance();
            }
            RssReaderBase.increment(getOddCounts(), getOddRoundingErrors());
        }
        if (decrementOdd) {
            RssReaderBase.decrement(getOddCounts(), getOddRoundingErrors());
        }
        if (incrementEven) {
            if (decrementEven) {
                throw BarcodeNotFoundException.getInstance();
            }
            RssReaderBase.increment(getEvenCounts(), getEvenRoundingErrors());
        }
        if (decrementEven) {
            RssReaderBase.decrement(getEvenCounts(), getEvenRoundingErrors());
        }
    }

    private DataChar decodeDataCharacter(BitRow row, FinderPatternInfo pattern, boolean isOddPattern) throws BarcodeNotFoundException {
        // The counters are shared reader state reused on each call, so they are cleared first.
        int[] dataCharacterCounters = getDataCharacterCounters();
        for (int x = 0; x < dataCharacterCounters.length; x++) {
            dataCharacterCounters[x] = 0;
        }
        int[] patternBounds = pattern.getStartEnd();
        // The outside character lies before the finder and is read backwards from the finder's
        // start. The inside character follows the finder; it is read forwards from the finder's
        // end and then flipped end to end.
        if (isOddPattern) {
            OneDimensionalReader.recordPatternInReverse(row, patternBounds[0], dataCharacterCounters);
        } else {
            OneDimensionalReader.recordPattern(row, patternBounds[1], dataCharacterCounters);
            for (int i = 0, j = dataCharacterCounters.length - 1; i < j; i++, j--) {
                int temp = dataCharacterCounters[i];
                dataCharacterCounters[i] = dataCharacterCounters[j];
                dataCharacterCounters[j] = temp;
            }
        }
        // Pixels per module: the outside character spans 16 modules and the inside one 15. For
        // example, 80 pixels over 16 modules gives 5.0.
        float elementWidth = (float) MathUtils.sum(dataCharacterCounters) / (float) (isOddPattern ? 16 : 15);

        int[] oddCounts = getOddCounts();
        int[] evenCounts = getEvenCounts();
        float[] oddRoundingErrors = getOddRoundingErrors();
        float[] evenRoundingErrors = getEvenRoundingErrors();

        for (int i = 0; i < dataCharacterCounters.length; i++) {
            float value = 1.0f * dataCharacterCounters[i] / elementWidth;
            // For example, 12 pixels at a width of 5.0 is 2.4, which rounds to 2 with an error of
            // 0.4. Counts are clamped to 1..8. Even indices fill oddCounts and odd indices fill
            // evenCounts, each at index i / 2.
            int count = (int) (value + 0.5f); // Round
            if (count < 1) {
                count = 1;
            } else if (count > 8) {
                count = 8;
            }
            int offset = i / 2;
            if ((i & 0x01) == 0) {
                oddCounts[offset] = count;
                oddRoundingErrors[offset] = value - count;
            } else {
                evenCounts[offset] = count;
                evenRoundingErrors[offset] = value - count;
            }
        }

        // This may shift a count by one module in each array, or it throws when the widths can't
        // be balanced.
        adjustCounts(isOddPattern, isOddPattern ? 16 : 15);

        int oddSum = 0;
        int oddChecksumPortion = 0;
        // Folds the counts as base-9 digits, with the last element weighing most. The checksum
        // portion is the odd part plus three times the even part.
        for (int i = oddCounts.length - 1; i >= 0; i--) {
            oddChecksumPortion *= 9;
            oddChecksumPortion += oddCounts[i];
            oddSum += oddCounts[i];
        }
        int evenChecksumPortion = 0;
        int evenSum = 0;
        for (int i = evenCounts.length - 1; i >= 0; i--) {
            evenChecksumPortion *= 9;
            evenChecksumPortion += evenCounts[i];
            evenSum += evenCounts[i];
        }
        int checksumPortion = oddChecksumPortion + 3 * evenChecksumPortion;

        if (isOddPattern) {
            if ((oddSum & 0x01) != 0 || oddSum > 12 || oddSum < 4) {
                throw BarcodeNotFoundException.getInstance();
            }
            // Example: an odd sum of 8 gives group 2. The odd elements may then be up to 4 modules
            // wide and the even ones up to 5, and the value is vOdd * 34 + vEven + 961.
            int group = (12 - oddSum) / 2;
            int oddWidest = ODD_SUBSET[group];
            int evenWidest = 9 - oddWidest;
            int vOdd = RSSUtils.getRSSvalue(oddCounts, oddWidest, false);
            int vEven = RSSUtils.getRSSvalue(evenCounts, evenWidest, true);
            int tEven = OUTSIDE_WIDTHS[group];
            int gSum = OUTSIDE_TOTALS[group];
            return new DataChar(vOdd * tEven + vEven + gSum, checksumPortion);
        } else {
            if ((evenSum & 0x01) != 0 || evenSum > 10 || evenSum < 4) {
                throw BarcodeNotFoundException.getInstance();
            }
            // Example: an even sum of 6 gives group 2. The widest odd element is then 6 and the
            // widest even element 3, and the value is vEven * 48 + vOdd + 1036.
            int group = (10 - evenSum) / 2;
            int oddWidest = EVEN_SUBSET[group];
            int evenWidest = 9 - oddWidest;
            int vOdd = RSSUtils.getRSSvalue(oddCounts, oddWidest, true);
            int vEven = RSSUtils.getRSSvalue(evenCounts, evenWidest, false);
            int tOdd = INSIDE_WIDTHS[group];
            int gSum = INSIDE_TOTALS[group];
            return new DataChar(vEven * tOdd + vOdd + gSum, checksumPortion);
        }
    }

    private CountedEntry decodePair(BitRow row, boolean right, int rowNumber, Map<DecodeHint, ?> hints) {
        try {
            int[] startEnd = findFinderPattern(row, right);
            FinderPatternInfo pattern = buildPattern(row, rowNumber, right, startEnd);

            // The callback gets the finder's centre. For the right half the row is reversed, so
            // the centre is mirrored back; for example, on a 100-pixel row a centre of 20 maps to
            // 79.
            PointCallback resultPointCallback = hints == null ? null : (PointCallback) hints.get(DecodeHint.NEED_RESULT_POINT_CALLBACK);
            if (resultPointCallback != null) {
                float center = (startEnd[0] + startEnd[1]) / 2.0f;
                if (right) {
                    center = (row.getSize() - 1) - center;
                }
                resultPointCallback.onPointFound(new ImagePoint(center, rowNumber));
            }

            DataChar outside = decodeDataCharacter(row, pattern, true);
            DataChar inside = decodeDataCharacter(row, pattern, false);

            // The outside and inside values combine as outside * 1597 + inside, and their checksum
            // portions as outside + 4 * inside.
            return new CountedEntry(
                    1597 * outside.getValue() + inside.getValue(), 
                    outside.getChecksumPortion() + 4 * inside.getChecksumPortion(),
                    pattern);
        } catch (BarcodeNotFoundException nff) {
            // Any failure in this half becomes null, which addPossibleResult ignores, so the other
            // half is still tallied.
            return null;
        }
    }

    private int[] findFinderPattern(BitRow row, boolean rightFinderPattern) throws BarcodeNotFoundException {
        int[] counters = getDecodeFinderCounters();
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;

        int width = row.getSize();

        // Skips to the first black pixel for the left half, or the first white pixel for the
        // reversed right half. If there is no such pixel, rowOffset ends at width and the search
        // throws.
        boolean isWhite = false;
        int rowOffset = 0;
        while (rowOffset < width) {
            isWhite = !row.get(rowOffset);
            if (rightFinderPattern == isWhite) {

                break;
            }
            rowOffset++;
        }

        int counterPosition = 0;
        int patternStart = rowOffset;
        for (int x = rowOffset; x < width; x++) {
            // This is true while the pixel matches the colour of the run being counted.
            if (row.get(x) ^ isWhite) {
                counters[counterPosition]++;
            } else {
                // Once four runs are counted and a fifth starts, the window is tested. On a miss
                // it slides two runs to the right, and runs 3 and 4 become the new runs 1 and 2.
                if (counterPosition == 3) {
                    if (RssReaderBase.isFinderPattern(counters)) {
                        // Returned as [start, end), where end is the first pixel after the fourth
                        // run.
                        return new int[]{patternStart, x};
                    }
                    patternStart += counters[0] + counters[1];
                    counters[0] = counters[2];
                    counters[1] = counters[3];
                    counters[2] = 0;
                    counters[3] = 0;
                    counterPosition--;
                } else {
                    counterPosition++;
                }
                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }
        throw BarcodeNotFoundException.getInstance();
    }

    private FinderPatternInfo buildPattern(BitRow row, int rowNumber, boolean right, int[] startEnd) throws BarcodeNotFoundException {
        boolean firstIsBlack = row.get(startEnd[0]);
        int firstElementStart = startEnd[0] - 1;
        // Locate element just before start, of the same color as start
        while (firstElementStart >= 0 && firstIsBlack != row.get(firstElementStart)) {
            firstElementStart--;
        }
        // The scan stops on the nearest earlier pixel of the start's colour, or at -1. Stepping
        // forward one lands on the first pixel of the run just before the finder, and that run's
        // width becomes firstCounter.
        firstElementStart++;
        int firstCounter = startEnd[0] - firstElementStart;
        // Shift the finder counters right and put the width of the first element in front
        int[] counters = getDecodeFinderCounters();
        System.arraycopy(counters, 0, counters, 1, counters.length - 1);
        counters[0] = firstCounter;
        int value = RssReaderBase.parseFinderValue(counters, FINDER_PATTERNS);
        int start = firstElementStart;
        int end = startEnd[1];
        if (right) {
            // row is actually reversed
            start = (row.getSize() - 1) - start;
            end = (row.getSize() - 1) - end;
        }
        // The bounds array keeps pixel positions in the row as it was scanned, starting at
        // firstElementStart. start and end are mirrored into original-row columns for the right
        // half.
        return new FinderPatternInfo(value, new int[]{firstElementStart, startEnd[1]}, start, end, rowNumber);
    }

    @Override
    public void reset() {
        // Call this between images, or tallies left from one symbol can pair with another symbol's
        // halves.
        outsideResults.clear();
        insideResults.clear();
    }

    @Override
    public DecodeResult decodeRow(int rowNumber, BitRow row, Map<DecodeHint, ?> hints) throws BarcodeNotFoundException {
        CountedEntry outside = decodePair(row, false, rowNumber, hints);
        addPossibleResult(outsideResults, outside);
        // The right half is decoded on the reversed row with the same left-to-right logic; the
        // second reverse restores the caller's row.
        row.reverse();
        CountedEntry inside = decodePair(row, true, rowNumber, hints);
        addPossibleResult(insideResults, inside);
        row.reverse();
        // Only halves read in at least two rows count, and the first pair in list order whose
        // checksum matches wins. Otherwise the method throws, and the tallies stay for the next
        // row.
        for (CountedEntry outsideEntry : outsideResults) {
            if (outsideEntry.getCount() > 1) {
                for (CountedEntry insideEntry : insideResults) {
                    if (insideEntry.getCount() > 1 && checkChecksum(outsideEntry, insideEntry)) {
                        return buildResult(outsideEntry, insideEntry);
                    }
                }
            }
        }
        throw BarcodeNotFoundException.getInstance();
    }
}
