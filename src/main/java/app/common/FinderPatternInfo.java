package app.common;

/**
 * A finder pattern found in an RSS row: which one it is, where it lies in the scanned row, and its
 * ends as points in the image.
 */
final class FinderPatternInfo {
    private final int value;
    private final int[] startEnd;
    private final ImagePoint[] resultPoints;

    FinderPatternInfo(int value, int[] startEnd, int start, int end, int rowNumber) {
        this.value = value;
        this.startEnd = startEnd;
        this.resultPoints = new ImagePoint[]{new ImagePoint(start, rowNumber), new ImagePoint(end, rowNumber)};
    }

    int getValue() {
        return value;
    }

    int[] getStartEnd() {
        return startEnd;
    }

    ImagePoint[] getResultPoints() {
        return resultPoints;
    }
}
