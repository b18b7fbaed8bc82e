package app.common;

import com.google.zxing.common.BitMatrix;

/**
 * Reads the version and the codewords of a Data Matrix symbol. The codewords are read in the
 * standard's placement order (ISO/IEC 16022, ECC 200) from the data regions, that is the symbol
 * without the finder and timing patterns around each region.
 */
final class BlockReader {
    private final BitMatrix symbol;
    private final Version version;
    private final int regionRows;
    private final int regionColumns;
    private final int rows;
    private final int columns;
    private final boolean[][] read;

    BlockReader(ByteSource source) throws FormatException {
        symbol = source.bits;
        // The version table counts rows as width and columns as height.
        version = Version.getVersionForDimensions(symbol.getHeight(), symbol.getWidth());
        regionRows = version.getDataWidth();
        regionColumns = version.getDataHeight();
        rows = symbol.getHeight() / (regionRows + 2) * regionRows;
        columns = symbol.getWidth() / (regionColumns + 2) * regionColumns;
        read = new boolean[rows][columns];
    }

    Version readVersion() {
        return version;
    }

    byte[] readCodewords() throws FormatException {
        byte[] codewords = new byte[version.getTotalCodewords()];
        int n = 0;
        int row = 4;
        int column = 0;
        // Diagonal sweeps, up-right then down-left, each codeword an 8-module "utah" shape; the
        // corner shapes come in where a sweep starts at the left edge near the bottom.
        do {
            if (n < codewords.length && row == rows && column == 0) {
                codewords[n++] = corner(rows - 1, 0, rows - 1, 1, rows - 1, 2, 0, columns - 2,
                        0, columns - 1, 1, columns - 1, 2, columns - 1, 3, columns - 1);
            } else if (n < codewords.length && row == rows - 2 && column == 0 && columns % 4 != 0) {
                codewords[n++] = corner(rows - 3, 0, rows - 2, 0, rows - 1, 0, 0, columns - 4,
                        0, columns - 3, 0, columns - 2, 0, columns - 1, 1, columns - 1);
            } else if (n < codewords.length && row == rows - 2 && column == 0 && columns % 8 == 4) {
                codewords[n++] = corner(rows - 3, 0, rows - 2, 0, rows - 1, 0, 0, columns - 2,
                        0, columns - 1, 1, columns - 1, 2, columns - 1, 3, columns - 1);
            } else if (n < codewords.length && row == rows + 4 && column == 2 && columns % 8 == 0) {
                codewords[n++] = corner(rows - 1, 0, rows - 1, columns - 1, 0, columns - 3, 0, columns - 2,
                        0, columns - 1, 1, columns - 3, 1, columns - 2, 1, columns - 1);
            }
            do {
                if (n < codewords.length && row < rows && column >= 0 && !read[row][column]) {
                    codewords[n++] = utah(row, column);
                }
                row -= 2;
                column += 2;
            } while (row >= 0 && column < columns);
            row += 1;
            column += 3;
            do {
                if (n < codewords.length && row >= 0 && column < columns && !read[row][column]) {
                    codewords[n++] = utah(row, column);
                }
                row += 2;
                column -= 2;
            } while (row < rows && column >= 0);
            row += 3;
            column += 1;
        } while (row < rows || column < columns);
        if (n != codewords.length) {
            throw FormatException.getInstance();
        }
        return codewords;
    }

    /**
     * The codeword whose lowest module lies at (row, column): two modules in the row two above
     * it, then three in each of the two rows below, each row ending at column.
     */
    private byte utah(int row, int column) {
        return corner(row - 2, column - 2, row - 2, column - 1, row - 1, column - 2, row - 1, column - 1,
                row - 1, column, row, column - 2, row, column - 1, row, column);
    }

    /**
     * The codeword of the eight modules at the given (row, column) pairs, most significant bit
     * first.
     */
    private byte corner(int... places) {
        int value = 0;
        for (int i = 0; i < places.length; i += 2) {
            value = value << 1 | (module(places[i], places[i + 1]) ? 1 : 0);
        }
        return (byte) value;
    }

    /**
     * One module of the data regions; a place off the top or the left wraps round to the other
     * side, shifted as the standard lays out.
     */
    private boolean module(int row, int column) {
        if (row < 0) {
            row += rows;
            column += 4 - ((rows + 4) % 8);
        }
        if (column < 0) {
            column += columns;
            row += 4 - ((columns + 4) % 8);
        }
        read[row][column] = true;
        int y = row / regionRows * (regionRows + 2) + 1 + row % regionRows;
        int x = column / regionColumns * (regionColumns + 2) + 1 + column % regionColumns;
        return symbol.get(x, y);
    }
}
