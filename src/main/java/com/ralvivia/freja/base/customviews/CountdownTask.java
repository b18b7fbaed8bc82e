/*
 * Counts a TransactionDurationProgressView's progress up by one per timer run. Each run posts a
 * TickRunnable to the activity's UI thread. That runnable calls tick, which advances the count and
 * pushes it to the view. Finishing cancels the view's timer and notifies the listener.
 */
package com.ralvivia.freja.base.customviews;

import android.app.Activity;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final TransactionDurationProgressView view;
    final Activity activity;
    final ProgressAnimator.AnimationListener listener;
    long ticks;

    CountdownTask(TransactionDurationProgressView view, Activity activity, ProgressAnimator.AnimationListener listener) {
        this.view = view;
        this.activity = activity;
        this.listener = listener;
        // Starts from the view's current progress, so a restarted timer resumes rather than
        // restarting at zero.
        ticks = view.getProgress();
    }

    @Override
    public void run() {
        if (activity == null) {
            finish();
        } else {
            activity.runOnUiThread(new TickRunnable(this));
        }
    }

    void tick() {
        // Stops once ticks reaches the duration; with duration 3 and progress 0, the view gets 1,
        // 2, 3, and the fourth tick finishes.
        if (ticks > view.getDurationInSecs()-1) {
            finish();
            return;
        }
        ticks++;
        view.updateProgress(ticks);
    }

    private void finish() {
        view.cancelTimer();
        if (listener != null) listener.onAnimationFinished();
    }
}
