package com.ralvivia.freja.base.activities.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.customviews.CustomScrollView;
import com.ralvivia.freja.base.customviews.ProgressAnimatedView;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

import app.common.BackgroundTask;
import app.common.ByteWiper;
import app.common.Result;
import app.common.ScreenIds;
import app.common.TransactionCallback;
import app.common.ViewIds;

/**
 * This class presents a transaction that needs approval or rejection. <br/>
 * The class accepts a mandatory Intent-extra: <br/>
 * FmcTransactionResponse: Describes the transaction and contains information
 * neeeded to approve and reject a transaction <br/>
 * Optionally the user can specify in the Intent the following: <br/>
 * boolean: If true the transaction is handled in offline mode and is not
 * cancelled on the server when rejected.
 */
public class ConfirmTransactionActivity extends BaseActivity
        implements CustomScrollView.ScrollViewListener, TransactionCallback, BackgroundTask.TaskCallback<byte[]> {


    /**
     * Mandatory extra. onCreate casts and dereferences it without a null check, so a missing
     * response or transaction text throws there.
     */
    public static final String EXTRA_TRANSACTION_RESPONSE = ConfirmTransactionActivity.class.getPackage().getName()
            + ".FmcTransactionResponse";
    public static final String EXTRA_OFFLINE_MODE = ConfirmTransactionActivity.class.getPackage().getName()
            + ".extra.transaction_offline_mode";
    protected Button continueButton;
    protected Button approveButton;
    protected Button rejectButton;
    /**
     * Arrows to indicate that the user can scroll up/down the text of the
     * transaction message
     */
    private View scrollUpHint;
    private View scrollDownHint;
    /**
     * The transaction text(ex. invoice message)
     */
    private TextView transactionTextView;
    private CustomScrollView scrollView;
    /**
     * Set once onScrolled has reached the end of the text
     */
    private boolean reachedEnd;
    protected FmcTransactionResponse transactionResponse;
    protected boolean offlineMode;
    /**
     * The ConfirmTransactionTask will run in the background to confirm(approve
     * or reject) the transaction on the server
     */
    private ConfirmTransactionTask confirmTask;


    private ProgressAnimatedView progressView;

    private ProgressAnimatedView secondaryProgressView;




    /**
     * Callback for the continue button, moves on to the PIN entry.
     *
     * @param view
     */
    private void onContinueClicked(View view) {
        proceedToPinEntry();
    }


    protected void launchActivity(Intent intent) {
        if (!MTApp.getInstance().isStandalone()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    private void updateButtonStates() {

        // True when the content fits the viewport, so short text enables the buttons at once.
        // Longer text keeps them disabled until onScrolled reaches the end. This runs on every
        // layout pass, and once the end was reached a later layout leaves them enabled.
        boolean isScrolledToEnd = reachedEnd || scrollView.getMeasuredHeight() >= scrollView.getChildAt(0).getHeight();
        continueButton.setEnabled(isScrolledToEnd);
        rejectButton.setEnabled(isScrolledToEnd);
        scrollDownHint.setVisibility(isScrolledToEnd ? View.INVISIBLE : View.VISIBLE);
    }

    private void proceedToNextScreen() {
        if (flowNavigator != null) {
            Intent intent = flowNavigator.createNextIntent();
            if (intent != null) {
                startActivity(intent);
            }
        }
        finish();
    }

    private void proceedToPinEntry() {
        // PIN entry needs visible text. A null or whitespace-only text shows error 5010 and keeps
        // this screen open.
        if (transactionResponse.getTransactionText() != null && !transactionResponse.getTransactionText().trim().isEmpty()) {
            Intent intent = new Intent(ConfirmTransactionActivity.this, ConfirmTransactionEnterPinActivity.class);
            intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_OFFLINE_MODE, offlineMode);
            intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_TRANSACTION_RESPONSE, transactionResponse);
            launchIntent(intent);
            finish();
        } else {
            // Finish with error
            handleError(new FmcCodeException(5010, "Transaction text is empty"));
        }
    }

    /**
     * onCancel runs even when no task was ever started, so both countdown timers always stop here.
     */
    private void cancelConfirmTask() {
        if (confirmTask != null) {
            confirmTask.cancel(true);
        }
        onCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupScreen();
        offlineMode = getIntent().getBooleanExtra(EXTRA_OFFLINE_MODE, false);
        transactionResponse = (FmcTransactionResponse) getIntent().getSerializableExtra(EXTRA_TRANSACTION_RESPONSE);
        transactionTextView = findViewById(ViewIds.TRANSACTION_TEXT);
        // Trailing whitespace is trimmed so blank lines don't lengthen the content that must be
        // scrolled before the buttons enable.
        transactionTextView.setText(transactionResponse.getTransactionText().replaceFirst("\\s+$", ""));
        scrollDownHint = findViewById(ViewIds.SCROLL_DOWN_HINT);
        scrollUpHint = findViewById(ViewIds.SCROLL_UP_HINT);
        rejectButton = findViewById(ViewIds.REJECT_BUTTON);
        scrollView = findViewById(ViewIds.SCROLL_VIEW);
        scrollView.setScrollViewListener(this);
        // The child's height is only known after layout, so button states are recomputed on every
        // global layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateButtonStates());
        ByteWiper.vibrate(this, 300L);
        approveButton = findViewById(ViewIds.APPROVE_BUTTON);
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showResultOnFinish is false here, which execute treats as a
                // rejection. showProgressOnStart is true.
                confirmTask = new ConfirmTransactionTask(ConfirmTransactionActivity.this,
                        ConfirmTransactionActivity.this,
                        false,
                        true);
                confirmTask.execute();
            }
        });

        continueButton = findViewById(ViewIds.CONTINUE_BUTTON);
        continueButton.setOnClickListener(view -> onContinueClicked(view));


        // Countdown
        progressView = findViewById(ViewIds.PROGRESS_VIEW);
        secondaryProgressView = findViewById(ViewIds.SECONDARY_PROGRESS_VIEW);
        // Remaining time is in milliseconds, and -1 means there is no deadline and no countdown.
        // Example: 90500 ms becomes 90 s, because integer division truncates.
        long transactionRemainingTimeInSecs = transactionResponse.getTransactionRemainingTime() == -1 ? -1 : transactionResponse.getTransactionRemainingTime()/1000;

        if (transactionRemainingTimeInSecs != -1) {
            progressView.setDurationInSecs(transactionRemainingTimeInSecs);
            secondaryProgressView.setDurationInSecs(transactionRemainingTimeInSecs);

            // When the primary countdown finishes, the navigator's next screen opens and this one
            // finishes.
            progressView.setAllAnimationsFinishedListener(() -> proceedToNextScreen());
            progressView.animate(false, false, this);
            secondaryProgressView.animate(false, false, this);
        }
    }

    @Override
    protected void onDestroy() {
        cancelConfirmTask();
        super.onDestroy();
    }

    @Override
    public Result execute(boolean showResultOnFinish, byte[] param) throws FmcCodeException, FmcInternalException {
        // Cancel the transaction on the server when rejected online
        if (!offlineMode) {
            // false marks a rejection. Only online rejections cancel the transaction on the
            // server. Offline mode never calls the server and still returns OK.
            if(!showResultOnFinish) { // reject
                FmcManager.getFmcManager().getFmcWSHandler().cancelTransactionByReference(transactionResponse
                        .getTransactionReference());
            }
        }
        return new Result("OK");
    }

    @Override
    public void onCancel() {
        progressView.cancelTimer();
        secondaryProgressView.cancelTimer();
    }

    @Override
    public void onProgress() {
        // Nothing to do here
    }

    @Override
    public void onTransactionFinished(boolean showResultOnFinish) {
        onCancel();

        // When not standalone, the notification screen replaces the task and shows approval or
        // rejection from this flag. Standalone mode reports RESULT_CANCELED only for a rejection.
        if (!MTApp.getInstance().isStandalone()) {
            Intent intent = new Intent(ConfirmTransactionActivity.this, TransactionNotificationActivity.class);
            intent.putExtra(TransactionNotificationActivity.EXTRA_ACTION_TYPE, showResultOnFinish);
            launchActivity(intent);

        } else if (!showResultOnFinish) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onPostExecute(Result result, boolean showResultOnFinish) {
        // A failed result leaves the screen open with the timers already running.
        if (!result.isFailed()) {
            onTransactionFinished(showResultOnFinish);
        }
    }

    @Override
    public void onPreExecute(boolean showProgressBar) {
    }

    @Override
    public void onScrolled(CustomScrollView scrollView, int x, int y, int oldx, int oldy) {
        int diff;
        // Pixels left below the viewport, where 0 means the bottom is reached. Scrolling back up
        // never disables the buttons again.
        diff = (scrollView.getChildAt(0).getBottom()
                - (scrollView.getHeight() + scrollView.getScrollY()));
        if (diff == 0) {
            // we are at the end of the scroll view
            reachedEnd = true;
            if (!continueButton.isEnabled()) {
                continueButton.setEnabled(true);
            }
            if(!rejectButton.isEnabled()) {
                rejectButton.setEnabled(true);
            }
        }
        scrollDownHint.setVisibility(diff == 0 ? View.INVISIBLE : View.VISIBLE);
        scrollUpHint.setVisibility(scrollView.getScrollY() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        cancelConfirmTask();
        super.onBackPressed();
    }

    @Override
    public int getScreenId() {
        return ScreenIds.CONFIRM_TRANSACTION;
    }

    /**
     * This class confirms the transaction with the server in the
     * background
     */
    private static class ConfirmTransactionTask extends BackgroundTask {
        /**
         * Both flags are stored in fields inherited from BackgroundTask.
         */
        public ConfirmTransactionTask(ConfirmTransactionActivity activity, TaskCallback callback, boolean showResultOnFinish,
                                      boolean showProgressOnStart) {
            super(activity, callback);
            this.showProgressOnStart = showProgressOnStart;
            this.showResultOnFinish = showResultOnFinish;
        }
    }
}
