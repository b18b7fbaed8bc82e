/*
 * Decodes an extension after locating its 1-1-2 start guard from the given offset. The secondary
 * decoder is tried first, and on a ScanException the primary decoder gets the same row and guard.
 */
package app.common;

final class FallbackDecoder {

    private static final int[] EXTENSION_START_PATTERN = {1, 1, 2};

    private final PrimaryExtensionDecoder primaryDecoder = new PrimaryExtensionDecoder();
    private final SecondaryExtensionDecoder secondaryDecoder = new SecondaryExtensionDecoder();

    DecodeResult decode(int rowNumber, BitRow row, int offset) throws BarcodeNotFoundException {
        int[] guard = ProductCodeReader.findGuardPattern(row, offset, false, EXTENSION_START_PATTERN);
        try {
            return secondaryDecoder.decode(rowNumber, row, guard);
        } catch (ScanException ignored) {
            return primaryDecoder.decode(rowNumber, row, guard);
        }
    }
}
