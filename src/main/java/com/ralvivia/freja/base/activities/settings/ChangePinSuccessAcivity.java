/*
 * Confirms a finished PIN change by showing a notification text taken from the intent, together
 * with a countdown bar. The countdown length is the larger of the offline and online token time
 * increments, with a missing token counted as zero. The countdown is stopped in onPause. In
 * onResume it is either resumed or, if it has expired, the user is sent home. Back stops the
 * countdown and goes home at once.
 */
package com.ralvivia.freja.base.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.customviews.LeakingProgressBar;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcToken;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ScreenIds;
import app.common.ViewIds;

public class ChangePinSuccessAcivity extends BaseActivity {

    /**
     * Prefixed with the class name so the extra key does not clash with other extras.
     */
    protected static final String NOTIFICATION_TEXT_EXTRA = ChangePinSuccessAcivity.class.getName() + ".extra.notificationText";

    private LeakingProgressBar progressBar;

    private void navigateToHome() {
        Intent intent = createHomeIntent();
        // CLEAR_TOP brings an existing home screen forward and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Stopped before leaving, so the countdown does not keep running after going home.
        progressBar.stopCountdown();
        navigateToHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(ViewIds.NOTIFICATION_TEXT)).setText(getIntent().getStringExtra(NOTIFICATION_TEXT_EXTRA));
        progressBar = findViewById(ViewIds.PROGRESS_BAR);

        try {
            FmcToken offlineToken = FmcManager.getFmcManager().getFmcConfiguration().getOfflineToken();
            FmcToken onlineToken = FmcManager.getFmcManager().getFmcConfiguration().getOnlineToken();

            // Example: an offline increment of 30 and no online token give max(30, 0) = 30. With
            // neither token present the countdown starts at 0.
            int offlineTokenWaitTime = offlineToken != null ? offlineToken.getTimeIncrement() : 0;
            int onlineTokenWaitTime = onlineToken != null ? onlineToken.getTimeIncrement() : 0;

            progressBar.startCountdown(Math.max(offlineTokenWaitTime, onlineTokenWaitTime));

        } catch (FmcInternalException | FmcCodeException e) {
            // If reading either token fails, no countdown is started here.
            handleError(e);
        }

    }

    @Override
    protected void onPause() {
        // The countdown is stopped while paused; onResume goes home if it had already expired,
        // and otherwise counts on.
        progressBar.stopCountdown();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Go home if the countdown has already run out
        if (progressBar.isExpired()) {
            navigateToHome();
        } else {
            progressBar.resumeCountdown();
        }
    }

    @Override
    public int getScreenId() {
        return ScreenIds.SCREEN_CHANGE_PIN_SUCCESS;
    }
}
