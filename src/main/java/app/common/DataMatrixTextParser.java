package app.common;

/**
 * Turns the data codewords of a Data Matrix symbol into text. It reads the ASCII encodation the
 * symbol starts in (characters, digit pairs, the upper shift and the pad that ends the data) and
 * the C40, Text, X12, EDIFACT and Base 256 encodations latched to from it. An FNC1, ECI or macro
 * codeword is a FormatException.
 */
final class DataMatrixTextParser {

    static DecodedBytes parse(byte[] codewords) throws FormatException {
        StringBuilder text = new StringBuilder(codewords.length);
        boolean upperShift = false;
        int i = 0;
        while (i < codewords.length) {
            int value = codewords[i++] & 0xFF;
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
            } else if (value == 230 || value == 239 || value == 238) {
                i = readTriples(codewords, i, value, text);
            } else if (value == 240) {
                i = readEdifact(codewords, i, text);
            } else if (value == 231) {
                i = readBase256(codewords, i, text);
            } else {
                throw FormatException.getInstance();
            }
        }
        return new DecodedBytes(codewords, text.toString());
    }

    /**
     * Reads the values of the encodation latched to (230 C40, 239 Text, where the cases of the
     * letters swap, or 238 X12, whose one set holds carriage return, '*', '>', space, the digits and
     * the capital letters), three to each pair of codewords, up to an unlatch codeword (254) or the
     * last pair. Returns the index of the first codeword after them.
     */
    private static int readTriples(byte[] codewords, int i, int latch, StringBuilder text)
            throws FormatException {
        boolean lowerFirst = latch == 239;
        int shift = 0;
        boolean upperShift = false;
        while (i + 1 < codewords.length && (codewords[i] & 0xFF) != 254) {
            int pair = (codewords[i] & 0xFF) * 256 + (codewords[i + 1] & 0xFF) - 1;
            i += 2;
            for (int value : new int[]{pair / 1600, pair / 40 % 40, pair % 40}) {
                int c;
                if (latch == 238) {
                    c = value < 4 ? "\r*> ".charAt(value) : value < 14 ? '0' + value - 4 : 'A' + value - 14;
                } else if (shift == 0) {
                    // 0 to 2 shift to sets 1 to 3 for the next value.
                    if (value < 3) {
                        shift = value + 1;
                        continue;
                    }
                    c = value == 3 ? ' ' : value < 14 ? '0' + value - 4 : (lowerFirst ? 'a' : 'A') + value - 14;
                } else if (shift == 1) {
                    c = value;
                } else if (shift == 2) {
                    if (value == 30) {
                        upperShift = true;
                        shift = 0;
                        continue;
                    } else if (value > 26) {
                        throw FormatException.getInstance();
                    }
                    c = value < 15 ? '!' + value : value < 22 ? ':' + value - 15 : '[' + value - 22;
                } else {
                    c = value == 0 ? '`' : value < 27 ? (lowerFirst ? 'A' : 'a') + value - 1 : '{' + value - 27;
                }
                text.append((char) (c + (upperShift ? 128 : 0)));
                upperShift = false;
                shift = 0;
            }
        }
        return i < codewords.length && (codewords[i] & 0xFF) == 254 ? i + 1 : i;
    }

    /**
     * Reads EDIFACT values, four of 6 bits to each three codewords, while more than two codewords
     * are left (the last one or two are ASCII) and up to the unlatch value (31), whose codeword is
     * padded out. Values below 32 stand for 64 to 95. Returns the index of the next codeword.
     */
    private static int readEdifact(byte[] codewords, int i, StringBuilder text) {
        while (codewords.length - i > 2) {
            int bits = (codewords[i] & 0xFF) << 16 | (codewords[i + 1] & 0xFF) << 8 | (codewords[i + 2] & 0xFF);
            for (int k = 0; k < 4; k++) {
                int value = bits >> 18 - 6 * k & 0x3F;
                if (value == 31) {
                    return i + (6 * k + 13) / 8;
                }
                text.append((char) (value < 32 ? value + 64 : value));
            }
            i += 3;
        }
        return i;
    }

    /**
     * Reads a Base 256 field: its length (0 for the rest of the symbol, 1 to 249, or from 250 on
     * with a second codeword), then that many bytes as ISO-8859-1 characters.
     */
    private static int readBase256(byte[] codewords, int i, StringBuilder text) throws FormatException {
        int length = unrandomise(codewords, i++);
        if (length == 0) {
            length = codewords.length - i;
        } else if (length >= 250) {
            length = 250 * (length - 249) + unrandomise(codewords, i++);
        }
        for (int end = i + length; i < end; i++) {
            text.append((char) unrandomise(codewords, i));
        }
        return i;
    }

    /**
     * Undoes the 255-state randomising of the codeword at index i, whose position is i + 1.
     */
    private static int unrandomise(byte[] codewords, int i) throws FormatException {
        if (i >= codewords.length) {
            throw FormatException.getInstance();
        }
        return ((codewords[i] & 0xFF) - (149 * (i + 1) % 255 + 1) + 256) % 256;
    }
}
