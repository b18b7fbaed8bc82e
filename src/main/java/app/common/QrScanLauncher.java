package app.common;

import android.app.Activity;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts a QR scan for a result, through the scanner library's launcher.
 */
public class QrScanLauncher extends IntentIntegrator {

    public QrScanLauncher(Activity activity) {
        super(activity);
        setDesiredBarcodeFormats(QR_CODE);
    }

    public QrScanLauncher setTargetClass(Class<?> captureActivity) {
        setCaptureActivity(captureActivity);
        return this;
    }

    public void startForResult(int requestCode) {
        setRequestCode(requestCode);
        initiateScan();
    }
}
