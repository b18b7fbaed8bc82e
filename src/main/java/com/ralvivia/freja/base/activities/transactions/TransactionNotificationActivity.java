/*
 * Shows an approved or rejected image and text, chosen by the boolean EXTRA_ACTION_TYPE (a missing
 * extra means rejected). It then opens the flow's main intent, passing the shown image's drawable
 * id as EXTRA_PREVIOUS_TYPE. Navigation happens on Next, on Back, or five seconds after the screen
 * resumes. The timeout is posted in onResume and removed in onPause, so each resume restarts the
 * full delay.
 */
package com.ralvivia.freja.base.activities.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.customviews.AnimatedImageView;

import app.common.DrawableIds;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

/**
 * This activity notifies the user that the transaction has been completed, be
 * it approved or rejected
 */
public class TransactionNotificationActivity extends BaseActivity {



    public static final String EXTRA_ACTION_TYPE = MTApp.getInstance().getPackageName() + ".extra"
            + ".transaction_action_type";
    public static final String EXTRA_PREVIOUS_TYPE = MTApp.getInstance().getPackageName() + ".extra"
            + ".previous_transaction_type";
    private static final String TAG = TransactionNotificationActivity.class.getSimpleName();
    /**
     * A drawable resource id; it serves both as the image shown and as the value passed on as the
     * previous transaction type.
     */
    private int resultType;
    private AnimatedImageView animatedImage;
    private Runnable timeoutRunnable;
    /**
     * Created with no arguments, so it posts to the looper of the thread constructing the
     * activity.
     */
    private Handler handler = new Handler();

    private void onNextClicked(View view) {
        openNextActivity();
    }

    /**
     * Used by Next, Back and the timeout alike. Next leaves the timeout in place here because
     * finishing the activity leads to onPause, which removes it.
     */
    private void openNextActivity() {
        Intent intent = flowNavigator.getMainIntent();
        intent.putExtra(EXTRA_PREVIOUS_TYPE, resultType);
        startActivity(intent);
        finish();
    }

    private void onTimeout() {
        openNextActivity();
    }

    @Override
    public void onBackPressed() {
        // The pending timeout is removed first so it cannot start a second navigation.
        handler.removeCallbacks(timeoutRunnable);
        openNextActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showApproveImage = getIntent().getBooleanExtra(EXTRA_ACTION_TYPE, false);
        resultType = showApproveImage ? DrawableIds.APPROVED_IMAGE : DrawableIds.REJECTED_IMAGE;
        TextView resultText = findViewById(ViewIds.RESULT_TEXT);
        resultText.setText(showApproveImage ? StringIds.APPROVED_TEXT : StringIds.REJECTED_TEXT);
        timeoutRunnable = () -> onTimeout();

        Button nextButton = findViewById(ViewIds.NEXT_BUTTON);
        nextButton.setOnClickListener((v) -> onNextClicked(v));

        animatedImage = findViewById(ViewIds.ANIMATED_IMAGE);
        animatedImage.setBackgroundDrawableImage(getResources().getDrawable(resultType));
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(timeoutRunnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animatedImage.startAnimation(true, isAnimationEnabled());
        // The delay is 5000 milliseconds, counted from each resume.
        handler.postDelayed(timeoutRunnable, 5000);
    }

    @Override
    public int getScreenId() {
        return ScreenIds.TRANSACTION_NOTIFICATION;
    }

}
