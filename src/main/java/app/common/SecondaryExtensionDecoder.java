package app.common;

/**
 * Reads the 5-digit UPC/EAN add-on that follows its start guard. The L/G parity of the digits
 * encodes their checksum.
 */
final class SecondaryExtensionDecoder {

    /**
     * The parity of each checksum, a 1 bit per G-code, first digit highest.
     */
    private static final int[] PARITY = {0x18, 0x14, 0x12, 0x11, 0x0C, 0x06, 0x03, 0x0A, 0x09, 0x05};

    DecodeResult decode(int rowNumber, BitRow row, int[] guard) throws BarcodeNotFoundException {
        StringBuilder text = new StringBuilder(5);
        int[] read = ProductCodeReader.readExtensionDigits(row, guard[1], 5, text);
        // Digits 1, 3 and 5 weigh 3, digits 2 and 4 weigh 9.
        int sum = 0;
        for (int i = 0; i < 5; i++) {
            sum += (text.charAt(i) - '0') * (i % 2 == 0 ? 3 : 9);
        }
        if (PARITY[sum % 10] != read[0]) {
            throw BarcodeNotFoundException.getInstance();
        }
        return new DecodeResult(text.toString(), null, new ImagePoint[]{
                new ImagePoint((guard[0] + guard[1]) / 2.0f, rowNumber), new ImagePoint(read[1], rowNumber)},
                CodeFormat.UPC_EAN_EXTENSION);
    }
}
