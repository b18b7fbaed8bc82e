package app.common;

/**
 * Reads the 2-digit UPC/EAN add-on that follows its start guard. The L/G parity of the two digits
 * is their value modulo 4.
 */
final class PrimaryExtensionDecoder {

    DecodeResult decode(int rowNumber, BitRow row, int[] guard) throws BarcodeNotFoundException {
        StringBuilder text = new StringBuilder(2);
        int[] read = ProductCodeReader.readExtensionDigits(row, guard[1], 2, text);
        if (Integer.parseInt(text.toString()) % 4 != read[0]) {
            throw BarcodeNotFoundException.getInstance();
        }
        return new DecodeResult(text.toString(), null, new ImagePoint[]{
                new ImagePoint((guard[0] + guard[1]) / 2.0f, rowNumber), new ImagePoint(read[1], rowNumber)},
                CodeFormat.UPC_EAN_EXTENSION);
    }
}
