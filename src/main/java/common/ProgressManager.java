package common;

import android.view.View;

import com.ralvivia.freja.base.activities.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Tracks the screen whose progress overlay is showing. While it is active, a long wait turns the
 * overlay's see-through background into its solid colour; stop ends it.
 */
public final class ProgressManager {
    private static final ProgressManager instance = new ProgressManager();
    private WeakReference<BaseActivity> activity = new WeakReference<>(null);
    private int background;

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        return instance;
    }

    public boolean isActive() {
        return activity.get() != null;
    }

    public ProgressManager withBackground(int color) {
        background = color;
        return this;
    }

    public void attach(View overlay) {
        overlay.setBackgroundColor(background);
    }

    public void attachActivity(BaseActivity current) {
        activity = new WeakReference<>(current);
    }

    public void stop() {
        activity = new WeakReference<>(null);
    }
}
