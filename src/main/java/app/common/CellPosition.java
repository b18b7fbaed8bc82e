/*
 * Holds a row and a column, each checked to lie in 0 to 10 inclusive, and reports when either sits
 * at the upper bound 10.
 */
package app.common;

final class CellPosition extends PositionedItem {
    private final int row;
    private final int column;

    CellPosition(int size, int r, int c) throws FormatException {
        super(size);
        // Values such as 11 or -1 throw FormatException.
        if (r < 0 || r > 10 || c < 0 || c > 10) {
            throw FormatException.getInstance();
        }
        this.row = r;
        this.column = c;
    }

    int getRow() {
        return row;
    }

    int getColumn() {
        return column;
    }

    boolean isRowFull() {
        return row == 10;
    }

    boolean isColumnFull() {
        return column == 10;
    }
}
