package app.common;

final class FallbackDecoder {

    private static final int[] ENCODING_VERSIONS = {1, 1, 2};

    private final PrimaryExtensionDecoder primaryDecoder = new PrimaryExtensionDecoder();
    private final SecondaryExtensionDecoder fallbackDecoder = new SecondaryExtensionDecoder();

    DecodeResult decode(int width, BitRow content, int height) throws BarcodeNotFoundException {
        int[] versionNumbers = ProductCodeReader.findGuardPattern(content, height, false, ENCODING_VERSIONS);
        // The secondary decoder runs first. On ScanException the primary decoder gets the same
        // guard result, and whatever it throws propagates.
        try {
            return fallbackDecoder.decode(width, content, versionNumbers);
        } catch (ScanException ignored) {
            return primaryDecoder.decode(width, content, versionNumbers);
        }
    }
}
