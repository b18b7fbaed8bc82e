package app.common;

import android.app.Activity;

/**
 * Runs once the server has accepted a PIN step: from its own thread it hands the outcome back to
 * the screen's UI thread and tells the callback there. The PIN is the screen's own, which the
 * screen wipes itself; this task keeps no reference to it.
 */
public class OfflineFallbackTask extends Thread {
    private final Activity activity;
    private final TransactionCallback callback;
    private final boolean showResult;

    public OfflineFallbackTask(Activity activity, TransactionCallback callback, byte[] pin, boolean showResult) {
        this.activity = activity;
        this.callback = callback;
        this.showResult = showResult;
    }

    @Override
    public void run() {
        activity.runOnUiThread(() -> callback.onTransactionFinished(showResult));
    }
}
