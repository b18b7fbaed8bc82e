/*
 * Guesses the charset name for a byte array. A CHARACTER_SET hint wins outright. Otherwise a
 * single pass keeps three candidates alive in parallel (UTF-8, ISO-8859-1 and Shift_JIS), drops
 * each one on the first byte its rules reject, and counts multibyte characters and Shift_JIS runs
 * along the way. The ranking then picks valid UTF-8 that shows real multibyte content, then
 * Shift_JIS with strong evidence, then a tie-break between the two single-byte-friendly
 * candidates, and finally the platform default name.
 */
package app.common;

import java.nio.charset.Charset;
import java.util.Map;

public final class CharsetDetector {

    /**
     * The platform default charset name is read once when the class loads and is the last fallback
     * when every candidate has been ruled out.
     */
    private static final String defaultCharset;
    /**
     * True when the platform default is SJIS or EUC_JP; it lets any input that is still valid
     * Shift_JIS be reported as SJIS.
     */
    private static final boolean sjisOrEucJp;

    static {
        defaultCharset = Charset.defaultCharset().name();
        sjisOrEucJp = "SJIS".equalsIgnoreCase(defaultCharset) || "EUC_JP".equalsIgnoreCase(defaultCharset);
    }

    public static String guessEncoding(byte[] bytes, Map<DecodeHint, ?> hints) {
        // The hint value is returned through toString without looking at the bytes at all.
        if (hints != null) {
            DecodeHint characterSetHint = DecodeHint.CHARACTER_SET;
            if (hints.containsKey(characterSetHint)) {
                return hints.get(characterSetHint).toString();
            }
        }
        int length = bytes.length;
        boolean canBeISO88591 = true;
        boolean canBeShiftJIS = true;
        boolean canBeUTF8 = true;
        int utf8BytesLeft = 0;
        int utf2BytesChars = 0;
        int utf3BytesChars = 0;
        int utf4BytesChars = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaChars = 0;
        int sjisCurKatakanaWordLength = 0;
        int sjisCurDoubleBytesWordLength = 0;
        int sjisMaxKatakanaWordLength = 0;
        int sjisMaxDoubleBytesWordLength = 0;
        int isoHighOther = 0;

        // This requires more than 3 bytes, so an array of exactly the three BOM bytes does not
        // count as having a BOM.
        boolean utf8bom = bytes.length > 3 &&
                bytes[0] == (byte) 0xEF &&
                bytes[1] == (byte) 0xBB &&
                bytes[2] == (byte) 0xBF;

        // The loop exits early once all three candidates are ruled out, because further bytes can
        // no longer change the result.
        for (int i = 0;
             i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8);
             i++) {

            // Java bytes are signed, so masking maps them to 0..255; for example (byte) 0xEF is
            // -17 and becomes 239.
            int value = bytes[i] & 0xFF;

            // UTF-8 stuff
            if (canBeUTF8) {
                if (utf8BytesLeft > 0) {
                    // A pending continuation byte must have its top bit set; any 7-bit byte in
                    // that spot breaks UTF-8.
                    if ((value & 0x80) == 0) {
                        canBeUTF8 = false;
                    } else {
                        utf8BytesLeft--;
                    }
                } else if ((value & 0x80) != 0) {
                    // A byte of the form 10xxxxxx with nothing pending is a stray continuation
                    // byte.
                    if ((value & 0x40) == 0) {
                        canBeUTF8 = false;
                    } else {
                        // Each further leading 1 bit adds one expected continuation byte: 110xxxxx
                        // expects 1, 1110xxxx expects 2 (for example 0xE3 counts as a 3-byte
                        // char), 11110xxx expects 3, and 11111xxx is rejected.
                        utf8BytesLeft++;
                        if ((value & 0x20) == 0) {
                            utf2BytesChars++;
                        } else {
                            utf8BytesLeft++;
                            if ((value & 0x10) == 0) {
                                utf3BytesChars++;
                            } else {
                                utf8BytesLeft++;
                                if ((value & 0x08) == 0) {
                                    utf4BytesChars++;
                                } else {
                                    canBeUTF8 = false;
                                }
                            }
                        }
                    }
                }
            }

            // ISO-8859-1 stuff
            if (canBeISO88591) {
                // Bytes 0x80 to 0x9F are C1 control codes, so text containing them is not treated
                // as ISO-8859-1.
                if (value > 0x7F && value < 0xA0) {
                    canBeISO88591 = false;
                } else if (value > 0x9F) {
                    // Counts the high bytes 0xA0 to 0xBF, 0xD7 and 0xF7; the tie-break below
                    // compares this count with the input length.
                    if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
                        isoHighOther++;
                    }
                }
            }

            // Shift_JIS stuff
            if (canBeShiftJIS) {
                if (sjisBytesLeft > 0) {
                    // The second byte of a double-byte Shift_JIS char must lie in 0x40 to 0xFC and
                    // must not be 0x7F.
                    if (value < 0x40 || value == 0x7F || value > 0xFC) {
                        canBeShiftJIS = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
                    // 0x80, 0xA0 and anything above 0xEF cannot start a Shift_JIS character.
                    canBeShiftJIS = false;
                } else if (value > 0xA0 && value < 0xE0) {
                    // 0xA1 to 0xDF are single-byte half-width katakana; the longest unbroken run
                    // is kept, and this byte ends any double-byte run.
                    sjisKatakanaChars++;
                    sjisCurDoubleBytesWordLength = 0;
                    sjisCurKatakanaWordLength++;
                    if (sjisCurKatakanaWordLength > sjisMaxKatakanaWordLength) {
                        sjisMaxKatakanaWordLength = sjisCurKatakanaWordLength;
                    }
                } else if (value > 0x7F) {
                    // The remaining high lead bytes (0x81 to 0x9F and 0xE0 to 0xEF) each open a
                    // double-byte char, and each one lengthens the current double-byte run.
                    sjisBytesLeft++;
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength++;
                    if (sjisCurDoubleBytesWordLength > sjisMaxDoubleBytesWordLength) {
                        sjisMaxDoubleBytesWordLength = sjisCurDoubleBytesWordLength;
                    }
                } else {
                    // A 7-bit byte ends both kinds of run.
                    sjisCurKatakanaWordLength = 0;
                    sjisCurDoubleBytesWordLength = 0;
                }
            }
        }

        // Input that ends partway through a multibyte sequence rules that encoding out.
        if (canBeUTF8 && utf8BytesLeft > 0) {
            canBeUTF8 = false;
        }
        if (canBeShiftJIS && sjisBytesLeft > 0) {
            canBeShiftJIS = false;
        }

        // Pure 7-bit input is valid UTF-8 but has no multibyte chars, so without a BOM it falls
        // through to the later checks.
        if (canBeUTF8 && (utf8bom || utf2BytesChars + utf3BytesChars + utf4BytesChars > 0)) {
            return "UTF8";
        }

        // A run of 3 katakana or 3 double-byte chars counts as strong enough evidence for
        // Shift_JIS on any platform.
        if (canBeShiftJIS && (sjisOrEucJp ||
                sjisMaxKatakanaWordLength >= 3 || sjisMaxDoubleBytesWordLength >= 3)) {
            return "SJIS";
        }

        // When both are still valid, SJIS wins if the text has exactly two katakana bytes in one
        // run, or if the counted high bytes reach a tenth of the length: for 20 bytes with 2 of
        // them, 2*10 >= 20 gives SJIS. Empty input also gives SJIS here, because 0 >= 0.
        if (canBeISO88591 && canBeShiftJIS) {
            return (sjisMaxKatakanaWordLength == 2 && sjisKatakanaChars == 2) || isoHighOther * 10 >= length
                    ? "SJIS" : "ISO8859_1";
        }

        if (canBeISO88591) {
            return "ISO8859_1";
        }

        // Shift_JIS is preferred over UTF-8 here, and the platform default name is used only when
        // both are ruled out.
        return canBeShiftJIS ? "SJIS" : canBeUTF8 ? "UTF8" : defaultCharset;
    }
}
