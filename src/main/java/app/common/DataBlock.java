package app.common;

/**
 * One error-correction block of a Data Matrix symbol: its data codewords, then its
 * error-correction codewords.
 */
final class DataBlock {
    private final int dataCount;
    private final byte[] codewords;

    private DataBlock(int dataCount, byte[] codewords) {
        this.dataCount = dataCount;
        this.codewords = codewords;
    }

    /**
     * Splits a symbol's codewords into its blocks. The symbol deals them to the blocks in turn,
     * data first, then error correction, so codeword n goes to block n modulo the block count.
     */
    static DataBlock[] split(byte[] codewords, Version version) {
        Version.ECBlocks ecBlocks = version.getEcBlocks();
        int count = 0;
        for (Version.ECBlock group : ecBlocks.getBlocks()) {
            count += group.getCount();
        }
        DataBlock[] blocks = new DataBlock[count];
        int b = 0;
        for (Version.ECBlock group : ecBlocks.getBlocks()) {
            for (int i = 0; i < group.getCount(); i++) {
                int data = group.getDataCodewords();
                blocks[b++] = new DataBlock(data, new byte[data + ecBlocks.getEcCodewordsPerBlock()]);
            }
        }
        int[] filled = new int[count];
        for (int n = 0; n < codewords.length; n++) {
            int j = n % count;
            blocks[j].codewords[filled[j]++] = codewords[n];
        }
        return blocks;
    }

    int getDataCount() {
        return dataCount;
    }

    byte[] getCodewords() {
        return codewords;
    }
}
