/*
 * Scans a QR code with the zxing-android-embedded CompoundBarcodeView. A CaptureManager subclass
 * runs the camera and decoding, and every activity lifecycle callback and the saved state are
 * forwarded to it. A scan whose text is missing or only whitespace shows a toast and scanning
 * resumes; any other scan is returned through CaptureManager's normal result handling.
 */
package com.ralvivia.freja.base.activities.transactions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;
import com.ralvivia.freja.base.activities.BaseActivity;

public class QRCaptureActivity extends BaseActivity {
    private QRScanCapture captureHandler;
    private CompoundBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = findViewById(ViewIds.BARCODE_VIEW);
        barcodeView.setStatusText(this.getResources().getString(StringIds.QR_SCAN_HINT));
        // The viewfinder's background is made transparent.
        barcodeView.getViewFinder().setBackgroundColor(Color.TRANSPARENT);

        captureHandler = new QRScanCapture(this, barcodeView);
        // Scan settings come from the launching intent and from any saved state, before decoding
        // starts.
        captureHandler.initializeFromIntent(getIntent(), savedInstanceState);
        captureHandler.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureHandler.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureHandler.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureHandler.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureHandler.onSaveInstanceState(outState);
    }

    @Override
    protected int getScreenId() {
        return ScreenIds.QR_CAPTURE;
    }

    private class QRScanCapture extends CaptureManager {
        public QRScanCapture(Activity activity, CompoundBarcodeView barcodeScannerView) {
            super(activity, barcodeScannerView);
        }

        /**
         * A scan with no usable text shows a toast and calls onResume() and decode() instead of being
         * returned. Every other scan goes to the superclass unchanged.
         */
        @Override
        protected void returnResult(BarcodeResult rawResult) {
            Intent result = CaptureManager.resultIntent(rawResult, null);
            // resultIntent puts the decoded text under the SCAN_RESULT extra, which is read back
            // here.
            String scannedData = result.getStringExtra("SCAN_RESULT");

            // Example: a code that decodes to "  \n" strips to an empty string and is rejected.
            if (scannedData == null || scannedData.replaceAll("\\s", "").isEmpty()) {
                Toast.makeText(QRCaptureActivity.this, StringIds.INVALID_QR_CODE, Toast.LENGTH_SHORT).show();
                // These unqualified calls resolve to CaptureManager's onResume and decode, which
                // the inner class inherits, not to the activity's onResume. They restart the
                // camera and wait for the next code.
                onResume();
                decode();
            } else {
                super.returnResult(rawResult);
            }
        }
    }
}
