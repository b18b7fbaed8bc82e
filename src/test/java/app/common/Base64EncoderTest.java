/*
 * Checks that Base64Encoder writes URL-safe Base64 without padding: four bytes give six
 * characters, with - and _ replacing + and /.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Base64EncoderTest {

    @Test
    public void encodesUrlSafeWithoutPaddingOrWrap() {
        byte[] bytes = {(byte) 0xfb, (byte) 0xff, (byte) 0xbf, 0x3e};
        assertEquals("-_-_Pg", Base64Encoder.encodeBase64(bytes));
    }
}
