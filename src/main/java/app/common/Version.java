/*
 * Table of 30 fixed symbol versions, each with total and data dimensions and an EC block layout,
 * built once when the class loads. getVersionForDimensions maps a measured size to its entry, and
 * the constructor precomputes the total codeword count from the block layout. Versions 1 to 24 are
 * square and 25 to 30 rectangular, and no two share a size pair, so a lookup matches at most one
 * entry.
 */
package app.common;

public final class Version {

    private static final Version[] VERSIONS = createVersions();
    private final int versionNumber;
    private final int totalWidth, totalHeight;
    private final int dataWidth, dataHeight;
    private final ECBlocks ecBlocks;
    private final int totalCodewords;

    private Version(int versionNumber, int totalWidth, int totalHeight, int dataWidth, int dataHeight, ECBlocks ecBlocks) {
        this.versionNumber = versionNumber;
        this.totalWidth = totalWidth;
        this.totalHeight = totalHeight;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.ecBlocks = ecBlocks;

        // Each group adds count × (data codewords + shared EC codewords). Version 1 gives 1 × (3 +
        // 5) = 8; version 24 gives 8 × (156 + 62) + 2 × (155 + 62) = 1744 + 434 = 2178.
        int total = 0;
        int ecCodewords = ecBlocks.getEcCodewordsPerBlock();
        ECBlock[] ecbArray = ecBlocks.getBlocks();
        for (ECBlock ecBlock : ecbArray) {
            total += ecBlock.getCount() * (ecBlock.getDataCodewords() + ecCodewords);
        }
        this.totalCodewords = total;
    }

    public static Version getVersionForDimensions(int width, int height) throws FormatException {
        // Odd sizes such as 11 × 11 are rejected at once, since every table entry has an even
        // width and height.
        if ((width & 0x01) != 0 || (height & 0x01) != 0) {
            throw FormatException.getInstance();
        }
        // Linear scan: 10 × 10 gives version 1 and 8 × 18 gives version 25, while an even size
        // missing from the table, such as 30 × 30, falls through to FormatException.
        for (Version version : VERSIONS) {
            if (version.totalWidth == width && version.totalHeight == height) {
                return version;
            }
        }
        throw FormatException.getInstance();
    }

    private static Version[] createVersions() {
        // Width is the first size argument and height the second; in the rectangular versions the
        // height is the larger, such as 8 wide by 32 high. Data sizes from version 10 on are
        // smaller than the totals and are stored as given.
        return new Version[]{
                new Version(1, 10, 10, 8, 8, new ECBlocks(5, new ECBlock(1, 3))),
                new Version(2, 12, 12, 10, 10, new ECBlocks(7, new ECBlock(1, 5))),
                new Version(3, 14, 14, 12, 12, new ECBlocks(10, new ECBlock(1, 8))),
                new Version(4, 16, 16, 14, 14, new ECBlocks(12, new ECBlock(1, 12))),
                new Version(5, 18, 18, 16, 16, new ECBlocks(14, new ECBlock(1, 18))),
                new Version(6, 20, 20, 18, 18, new ECBlocks(18, new ECBlock(1, 22))),
                new Version(7, 22, 22, 20, 20, new ECBlocks(20, new ECBlock(1, 30))),
                new Version(8, 24, 24, 22, 22, new ECBlocks(24, new ECBlock(1, 36))),
                new Version(9, 26, 26, 24, 24, new ECBlocks(28, new ECBlock(1, 44))),
                new Version(10, 32, 32, 14, 14, new ECBlocks(36, new ECBlock(1, 62))),
                new Version(11, 36, 36, 16, 16, new ECBlocks(42, new ECBlock(1, 86))),
                new Version(12, 40, 40, 18, 18, new ECBlocks(48, new ECBlock(1, 114))),
                new Version(13, 44, 44, 20, 20, new ECBlocks(56, new ECBlock(1, 144))),
                new Version(14, 48, 48, 22, 22, new ECBlocks(68, new ECBlock(1, 174))),
                new Version(15, 52, 52, 24, 24, new ECBlocks(42, new ECBlock(2, 102))),
                new Version(16, 64, 64, 14, 14, new ECBlocks(56, new ECBlock(2, 140))),
                new Version(17, 72, 72, 16, 16, new ECBlocks(36, new ECBlock(4, 92))),
                new Version(18, 80, 80, 18, 18, new ECBlocks(48, new ECBlock(4, 114))),
                new Version(19, 88, 88, 20, 20, new ECBlocks(56, new ECBlock(4, 144))),
                new Version(20, 96, 96, 22, 22, new ECBlocks(68, new ECBlock(4, 174))),
                new Version(21, 104, 104, 24, 24, new ECBlocks(56, new ECBlock(6, 136))),
                new Version(22, 120, 120, 18, 18, new ECBlocks(68, new ECBlock(6, 175))),
                new Version(23, 132, 132, 20, 20, new ECBlocks(62, new ECBlock(8, 163))),
                new Version(24, 144, 144, 22, 22, new ECBlocks(62, new ECBlock(8, 156), new ECBlock(2, 155))),
                new Version(25, 8, 18, 6, 16, new ECBlocks(7, new ECBlock(1, 5))),
                new Version(26, 8, 32, 6, 14, new ECBlocks(11, new ECBlock(1, 10))),
                new Version(27, 12, 26, 10, 24, new ECBlocks(14, new ECBlock(1, 16))),
                new Version(28, 12, 36, 10, 16, new ECBlocks(18, new ECBlock(1, 22))),
                new Version(29, 16, 36, 14, 16, new ECBlocks(24, new ECBlock(1, 32))),
                new Version(30, 16, 48, 14, 22, new ECBlocks(28, new ECBlock(1, 49)))
        };
    }

    public int getDataHeight() {
        return dataHeight;
    }

    public int getDataWidth() {
        return dataWidth;
    }

    ECBlocks getEcBlocks() {
        return ecBlocks;
    }

    public int getTotalHeight() {
        return totalHeight;
    }

    public int getTotalWidth() {
        return totalWidth;
    }

    /**
     * Sum of data and EC codewords over all blocks, for example 8 for version 1.
     */
    public int getTotalCodewords() {
        return totalCodewords;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    @Override
    public String toString() {
        // Prints only the number, for example 24.
        return String.valueOf(versionNumber);
    }

    /**
     * EC layout of one version: a per-block EC codeword count shared by one or two block groups.
     */
    static final class ECBlocks {
        private final int ecCodewordsPerBlock;
        private final ECBlock[] blocks;

        private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlock) {
            this.ecCodewordsPerBlock = ecCodewordsPerBlock;
            this.blocks = new ECBlock[]{ecBlock};
        }

        private ECBlocks(int ecCodewordsPerBlock, ECBlock ecBlock1, ECBlock ecBlock2) {
            this.ecCodewordsPerBlock = ecCodewordsPerBlock;
            this.blocks = new ECBlock[]{ecBlock1, ecBlock2};
        }

        ECBlock[] getBlocks() {
            return blocks;
        }

        int getEcCodewordsPerBlock() {
            return ecCodewordsPerBlock;
        }
    }

    /**
     * A group of count blocks, each holding dataCodewords data codewords; version 24's second
     * group is 2 blocks of 155.
     */
    static final class ECBlock {
        private final int count;
        private final int dataCodewords;

        private ECBlock(int count, int dataCodewords) {
            this.count = count;
            this.dataCodewords = dataCodewords;
        }

        int getCount() {
            return count;
        }

        int getDataCodewords() {
            return dataCodewords;
        }
    }
}
