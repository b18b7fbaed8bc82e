package app.common;

/**
 * Turns the data codewords of a Data Matrix symbol into text. It reads the ASCII encodation, the
 * one symbols start in: characters, digit pairs, the upper shift and the pad that ends the data.
 * A latch to another encodation (C40, Text, X12, EDIFACT, Base 256) or an FNC1, ECI or macro
 * codeword is a FormatException.
 */
final class Result {

    private Result() {
    }

    static DecodedBytes parse(byte[] codewords) throws FormatException {
        StringBuilder text = new StringBuilder(codewords.length);
        boolean upperShift = false;
        for (byte codeword : codewords) {
            int value = codeword & 0xFF;
            if (value == 129) {
                break;
            } else if (value == 235) {
                upperShift = true;
            } else if (value >= 1 && value <= 128) {
                text.append((char) (value - 1 + (upperShift ? 128 : 0)));
                upperShift = false;
            } else if (value >= 130 && value <= 229) {
                // 130 + 00 to 130 + 99
                text.append((char) ('0' + (value - 130) / 10)).append((char) ('0' + (value - 130) % 10));
            } else {
                throw FormatException.getInstance();
            }
        }
        return new DecodedBytes(codewords, text.toString());
    }
}
