/*
 * Tests how QRCaptureActivity handles decoded codes without a camera. decode takes the BarcodeView
 * inside the screen's CompoundBarcodeView, reads its private callback field by reflection and
 * passes it a result built in the test, then drains the main looper. The camera permission and
 * ShadowMediaPlayer's media info are set before the screen is built. A blank code then only raises
 * a toast, while a readable one finishes the screen with RESULT_OK and the text in the SCAN_RESULT
 * extra.
 */
package com.ralvivia.freja.base.activities.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.common.StringIds;
import app.common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class QRCaptureActivityTest {

    /**
     * Hands a decoded code to the scanner as its camera decoder would.
     */
    private static void decode(QRCaptureActivity scanner, String text) throws Exception {
        BarcodeView view = ((CompoundBarcodeView) scanner.findViewById(ViewIds.BARCODE_VIEW)).getBarcodeView();
        // The field is read by name with setAccessible, so the test depends on BarcodeView keeping
        // a private field named callback.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // Drains whatever the callback queued on the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blankCodeIsRefusedAndAReadOneReturned() throws Exception {
        // Granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The scanner beeps on a read.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        QRCaptureActivity scanner = Robolectric.buildActivity(QRCaptureActivity.class).setup().get();

        // Spaces and a newline only: the screen shows the invalid-code toast and stays open.
        decode(scanner, " \n ");
        assertEquals(scanner.getString(StringIds.INVALID_QR_CODE), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());

        decode(scanner, "Sign in to Shop");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text is returned unchanged under the SCAN_RESULT key.
        assertEquals("Sign in to Shop", shadowOf(scanner).getResultIntent().getStringExtra("SCAN_RESULT"));
    }
}
