package com.ralvivia.freja.base.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.common.AppLog;
import com.ralvivia.freja.base.activities.BaseActivity;

public class LeakingProgressBar extends ProgressBar {
    private static final String TAG = LeakingProgressBar.class.getSimpleName();
    private Thread countdownThread;
    private ProgressListener progressListener;

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    public LeakingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Decrements the progress once per second, then closes the screen.
    private void countdown(int duration) throws InterruptedException {
        int i = 0;
        // Runs duration times, one per second. setProgress is posted so it runs on the UI thread.
        while (i < duration) {
            post(new Runnable() {
                public void run() {
                    LeakingProgressBar.this.setProgress(LeakingProgressBar.this.getProgress() - 1);
                }
            });
            Thread.sleep(1000);
            i++;
        }
        // The screen is closed on the UI thread, like a press of Back.
        post(new Runnable() {
            public void run() {
                ((BaseActivity) getContext()).onBackPressed();
            }
        });
    }

    /**
     * Duration is in seconds, e.g. 30 counts progress down from 30 to 0 over 30 s.
     */
    public void startCountdown(int duration) {
        setMax(duration);
        setProgress(duration);
        this.countdownThread = new Thread(new Runnable() {
            public void run() {
                try {
                    LeakingProgressBar.this.countdown(duration);
                } catch (InterruptedException e) {
                    AppLog.warn(" LeakingProgress", "StopThread : InterruptedException ", e);
                } finally {
                    // The thread clears its own reference, so stopCountdown after it ends does
                    // nothing; a countdown started since then keeps its reference.
                    if (LeakingProgressBar.this.countdownThread == Thread.currentThread()) {
                        LeakingProgressBar.this.countdownThread = null;
                    }
                }
            }
        });
        this.countdownThread.start();
    }

    /**
     * Counts on from the progress that stopCountdown left, on the same scale. Does nothing while a
     * countdown runs.
     */
    public void resumeCountdown() {
        if (this.countdownThread == null) {
            int max = getMax();
            startCountdown(getProgress());
            setMax(max);
        }
    }

    public boolean isExpired() {
        return getProgress() <= 0;
    }

    public void stopCountdown() {
        Thread thread = this.countdownThread;
        if (thread != null) {
            // Interrupting breaks the sleep, so the screen is not closed; decrements already
            // posted still run.
            thread.interrupt();
            this.countdownThread = null;
        }
    }

    public void setListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        ProgressListener listener = this.progressListener;
        if (listener != null) {
            // The listener hears every change, including the initial value set in startCountdown.
            listener.onProgressChanged(progress);
        }
    }
}
