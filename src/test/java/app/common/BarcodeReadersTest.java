/*
 * Exercises the barcode-reading code on symbols that need no camera. zxing writers and fixed
 * module strings supply 1D rows for the EAN, UPC, RSS-14 and add-on readers, and zxing's Data
 * Matrix writer supplies symbols for InterleavedDecoder. Smaller tests cover GS1 weight
 * formatting, charset guessing, bit reading and cropping a rotated NV21 frame. Rows reach the
 * readers as BitRow wrappers around a zxing BitArray, either built by row or taken from a written
 * BitMatrix.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.ImageFormat;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitArray;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.UPCEWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BarcodeReadersTest {

    /** Modules of GS1 DataBar-14 "(01)20012345678909", as zint 2.11 draws them. */
    private static final String RSS_14 =
            "010100011101000001001111111000010100110110111110110000010010100101100000000111000110110110001101";
    /** UPC/EAN add-ons "52495" and "12", as zint 2.11 draws them after an EAN-13. */
    private static final String ADD_ON_5 = "10110111001010010011010011101010001011010110001";
    private static final String ADD_ON_2 = "10110011001010010011";

    /** The modules one pixel wide each, between quiet zones of ten modules. */
    private static BitRow row(String modules) {
        // Example: "101" gives a 23-bit array with bits 10 and 12 set; the 20 extra bits are the
        // two quiet zones.
        BitArray bits = new BitArray(modules.length() + 20);
        for (int i = 0; i < modules.length(); i++) {
            if (modules.charAt(i) == '1') {
                bits.set(10 + i);
            }
        }
        return new BitRow(bits);
    }

    private static DecodeResult decodeWritten(BitMatrix written, Map<DecodeHint, ?> hints) throws ScanException {
        // The writers are asked for height 1, so row 0 is the whole symbol. The hints go both to
        // the reader's constructor and to decodeRow.
        return new MultiFormatOneDReader(hints).decodeRow(0, new BitRow(written.getRow(0, null)), hints);
    }

    @Test
    public void decodesEan13AndUpcERowsThroughMultiFormatReader() throws Exception {
        DecodeResult ean = decodeWritten(new EAN13Writer().encode("5901234123457", BarcodeFormat.EAN_13, 200, 1), null);
        assertEquals("5901234123457", ean.getText());
        assertEquals(CodeFormat.EAN_13, ean.getFormat());
        DecodeResult upcE = decodeWritten(new UPCEWriter().encode("01234565", BarcodeFormat.UPC_E, 200, 1), null);
        assertEquals("01234565", upcE.getText());
        assertEquals(CodeFormat.UPC_E, upcE.getFormat());
    }

    @Test
    public void reportsEan13WithLeadingZeroAsUpcAUnlessHintsLeaveUpcAOut() throws Exception {
        BitMatrix written = new EAN13Writer().encode("0036000291452", BarcodeFormat.EAN_13, 200, 1);
        DecodeResult upcA = decodeWritten(written, null);
        // A leading zero makes the EAN-13 a UPC-A: the text drops that zero, so 13 digits become
        // 12, unless the hints allow only EAN_13.
        assertEquals("036000291452", upcA.getText());
        assertEquals(CodeFormat.UPC_A, upcA.getFormat());
        Map<DecodeHint, ?> eanOnly = Collections.singletonMap(DecodeHint.POSSIBLE_FORMATS,
                Collections.singletonList(CodeFormat.EAN_13));
        assertEquals(CodeFormat.EAN_13, decodeWritten(written, eanOnly).getFormat());
    }

    @Test
    public void decodesRss14OnceBothHalvesAreSeenAgainTwice() throws Exception {
        // The second print has the left outside character's 3-module bar at 7 one pixel narrow, so
        // its even widths sum one short and the reader widens that bar back.
        for (String modules : new String[]{RSS_14, RSS_14.substring(0, 7) + RSS_14.substring(8)}) {
            // One reader per print, fed the same row three times. It keeps state between calls,
            // and only the third call returns a result.
            Rss14Reader reader = new Rss14Reader();
            for (int rowNumber = 0; rowNumber < 2; rowNumber++) {
                try {
                    reader.decodeRow(rowNumber, row(modules), null);
                    fail("row " + rowNumber + " is not enough");
                } catch (BarcodeNotFoundException expected) {
                }
            }
            DecodeResult result = reader.decodeRow(2, row(modules), null);
            assertEquals("20012345678909", result.getText());
            assertEquals(CodeFormat.RSS_14, result.getFormat());
        }
    }

    @Test
    public void readsFiveDigitAddOnAndFallsBackToTwoDigits() throws Exception {
        // A new decoder for each row, both starting at offset 0 of the row.
        assertEquals("52495", new FallbackDecoder().decode(0, row(ADD_ON_5), 0).getText());
        assertEquals("12", new FallbackDecoder().decode(0, row(ADD_ON_2), 0).getText());
    }

    @Test
    public void formatsWeightField() {
        BitArray bits = new BitArray();
        // 1234 in a 15-bit field; formatWeight pads it to six digits after the (3103) prefix,
        // giving 001234.
        bits.appendBits(1234, 15);
        assertEquals("(3103)001234", new TagFormatter(new BitRow(bits)).formatWeight(0, 15));
    }

    @Test
    public void correctsDataMatrixCodewordErrors() throws Exception {
        // zxing writes this in the ASCII encodation, then Text, then C40.
        String message = "Hello 2026, HELLO WORLD!";
        // Sizes of 0 let the writer use its own minimum size; the two flips then corrupt single
        // modules for error correction to repair.
        BitMatrix symbol = new DataMatrixWriter().encode(message, BarcodeFormat.DATA_MATRIX, 0, 0);
        symbol.flip(3, 3);
        symbol.flip(6, 5);
        assertEquals(message, new InterleavedDecoder().decode(new ByteSource(symbol)).getText());
        // Inverts every module except the outermost ring of rows and columns, far more damage than
        // the code can correct, so decoding must fail with PreallocatedException.
        for (int y = 1; y < symbol.getHeight() - 1; y++) {
            for (int x = 1; x < symbol.getWidth() - 1; x++) {
                symbol.flip(x, y);
            }
        }
        try {
            new InterleavedDecoder().decode(new ByteSource(symbol));
            fail("too many errors to correct");
        } catch (PreallocatedException expected) {
        }
    }

    @Test
    public void decodesDataMatrixInX12EdifactAndBase256() throws Exception {
        // zxing writes these in X12, EDIFACT and Base 256.
        for (String message : new String[]{"ABC>DEF*GHI>JKL*MNO>PQR*", "^^^^^^^^^^^^^^^^", "éèêëàâäôöûüç"}) {
            BitMatrix symbol = new DataMatrixWriter().encode(message, BarcodeFormat.DATA_MATRIX, 0, 0);
            assertEquals(message, new InterleavedDecoder().decode(new ByteSource(symbol)).getText());
        }
    }

    @Test
    public void guessesEncodingUnlessHintNamesOne() {
        // The guessed names come back as UTF8, SJIS and ISO8859_1, and a CHARACTER_SET hint wins
        // even over bytes that are valid UTF-8.
        assertEquals("UTF8", CharsetDetector.guessEncoding("Grüße".getBytes(StandardCharsets.UTF_8), null));
        assertEquals("SJIS", CharsetDetector.guessEncoding("日本語テキスト".getBytes(Charset.forName("Shift_JIS")), null));
        assertEquals("ISO8859_1", CharsetDetector.guessEncoding("café".getBytes(StandardCharsets.ISO_8859_1), null));
        assertEquals("US-ASCII", CharsetDetector.guessEncoding("Grüße".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap(DecodeHint.CHARACTER_SET, "US-ASCII")));
    }

    @Test
    public void readsBitsAcrossBytes() {
        // 0xB4 0x0F is 10110100 00001111. The first 3 bits, 101, give 5; the next 9, 101000000,
        // give 320; 16 - 12 leaves 4.
        BitReader reader = new BitReader(new byte[]{(byte) 0xB4, 0x0F});
        assertEquals(5, reader.readBits(3));
        assertEquals(320, reader.readBits(9));
        assertEquals(4, reader.remainingBits());
    }

    @Test
    public void cropsRotatedYuvFrame() {
        // An 8 x 6 NV21 frame holds 48 luma bytes plus 24 chroma bytes, 72 in all. Each byte
        // equals its index, so luma at column x, row y reads y * 8 + x.
        byte[] nv21 = new byte[8 * 6 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            nv21[i] = (byte) i;
        }
        YuvImageCropper cropper = new YuvImageCropper(nv21, 8, 6, ImageFormat.NV21, 90);
        // The rectangle is in rotated coordinates, 3 wide and 5 tall like the asserted frame. Row
        // 0 then runs up unrotated column 2 from row 4 to row 2: bytes 34, 26 and 18, each 8 less
        // than the last.
        cropper.setCropRect(new Rect(1, 2, 4, 7));
        CroppedFrame frame = cropper.toRotatedFrame();
        assertEquals(3, frame.getWidth());
        assertEquals(5, frame.getHeight());
        // Rotated row 2, column 1 is the unrotated column 2, row 4: byte 34.
        assertArrayEquals(new byte[]{34, 26, 18}, frame.getRow(0, null));
    }
}
