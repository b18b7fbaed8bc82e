/*
 * Collects a PIN, by fingerprint prompt on API 23 and above or by keyboard entry, and uses it to
 * approve the transaction that arrives as a serialized FmcTransactionResponse extra. Each
 * submission stores the PIN in pinBytes and runs a PinVerificationTask, which reports back through
 * this class's TaskCallback methods. Online, execute approves the transaction on the server by
 * reference; offline, onPostExecute signs the transaction text locally and opens
 * ShowOTPActivityOnline with the signature. A countdown built from the transaction's remaining
 * time drives two progress views, and it sends the user to WaitingForTransactionsActivity if it
 * runs out before a PIN was submitted. pinBytes is wiped on pause, on cancel, on finish and after
 * each onPostExecute.
 */
package com.ralvivia.freja.base.activities.transactions;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.RequiresApi;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.PinEditText;
import com.ralvivia.freja.base.customviews.ProgressAnimatedView;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

import app.common.AlertFactory;
import app.common.BackgroundTask;
import app.common.ByteWiper;
import app.common.ConfigStore;
import app.common.DialogBuilder;
import app.common.MessageDialogBuilder;
import app.common.OfflineFallbackTask;
import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.TransactionCallback;
import app.common.ViewIds;

public class ConfirmTransactionEnterPinActivity extends BaseActivity implements TransactionCallback, BackgroundTask.TaskCallback<Void> {

    public static final String EXTRA_TRANSACTION_RESPONSE = ConfirmTransactionEnterPinActivity.class.getPackage().getName()
            + ".FmcTransactionResponse";
    public static final String EXTRA_OFFLINE_MODE = ConfirmTransactionEnterPinActivity.class.getPackage().getName()
            + ".extra.transaction_offline_mode";
    public static final String EXTRA_APPROVE_TRANSACTION = ConfirmTransactionEnterPinActivity.class.getPackage().getName()
            + "extra.approve_transaction";
    /**
     * Read from the intent in onCreate; no other code in this class reads it.
     */
    protected boolean approveTransaction;
    protected FmcTransactionResponse transactionResponse;
    protected boolean offlineMode;
    /**
     * Raw PIN of the latest submission, shared by execute and onPostExecute; clearPinInput wipes
     * it with ByteWiper.
     */
    protected byte[] pinBytes;
    protected PinEditText pinEditText;
    /**
     * Set as soon as a PIN goes to verification so an expiring countdown does not navigate away
     * while the task runs; a failed online attempt resets it.
     */
    protected boolean pinSubmitted;
    private ProgressAnimatedView primaryProgressView;
    private ProgressAnimatedView secondaryProgressView;
    private WittyProgressScreen progressScreen;
    private PinVerificationTask pinTask;
    private AlertFactory alertFactory = new AlertFactory();
    private ImageButton touchIdButton;


    /**
     * Error callback of the fingerprint prompt: confirming the dialog switches to keyboard entry
     * and hides the fingerprint button, so the user continues by typing the PIN.
     */
    private void showPinError(Context ctx, int id, String e) {
        new MessageDialogBuilder(ctx)
                .setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupAndFocus(keyboardController);
                touchIdButton.setVisibility(View.INVISIBLE);
            }
        }).show();

    }

    private void onTouchIdClicked(View view) {
        startTouchIdAuth();
    }

    /**
     * Focusability is switched off while the controller binds the PIN field and switched back on
     * before the field requests focus.
     */
    private void showPopupAndFocus(final KeyboardController keyboardController) {
        pinEditText.setFocusableInTouchMode(false);
        pinEditText.setFocusable(false);
        keyboardController.bindEditTexts(ViewIds.PIN_EDIT_TEXT);
        pinEditText.setFocusableInTouchMode(true);
        pinEditText.setFocusable(true);
        pinEditText.requestFocus();
    }

    /**
     * Fingerprint success path: same as submitPin, except that the PIN bytes come from the touch
     * ID manager rather than from the field, and there is no empty check.
     */
    private void onPinReceived(byte[] pin) {
        pinSubmitted = true;
        pinBytes = pin;
        // The third argument sets showProgressOnStart to true on the task.
        pinTask = new PinVerificationTask(ConfirmTransactionEnterPinActivity.this,
                ConfirmTransactionEnterPinActivity.this, true);
        pinTask.execute();
    }

    protected void launchActivity(Intent intent) {
        if (!MTApp.getInstance().isStandalone()){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    private KeyboardController createKeyboardController() {
        KeyboardController controller = new KeyboardController(this);
        // Only the listener for submitting is set here. actionListener is a field of BaseActivity.
        actionListener = () -> submitPin();
        return controller;
    }

    /**
     * The fingerprint prompt is used only when all three hold: a touch ID manager exists, the
     * device supports it, and the stored configuration enables it. Otherwise the button is hidden
     * and keyboard entry starts at once.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startTouchIdAuth() {
        try {
            boolean useTouchId = ConfigStore.getConfig().isUseTouchId();
            FmcTouchIdManager touchIdManager =
                    FmcManager.getFmcManager().getFmcTouchIdManager(ConfirmTransactionEnterPinActivity.this);

            if (touchIdManager != null && touchIdManager.isTouchIdAvailableOnDevice() && useTouchId) {
                touchIdManager.setAlertView(alertFactory.createAlertView(this, StringIds.TOUCH_ID_ALERT));
                // Callbacks in order: PIN delivered goes to onPinReceived, an error code and
                // message go to showPinError, and the last one falls back to keyboard entry
                // through showPinPopup.
                touchIdManager.getPin(pin -> onPinReceived(pin), (code, message) -> showPinError(ConfirmTransactionEnterPinActivity.this, code, message), new SpannableString(getResources().getString(StringIds.TOUCH_ID_PROMPT)), () -> showPinPopup());
            } else {
                touchIdButton.setVisibility(View.INVISIBLE);
                showPopupAndFocus(keyboardController);
            }
        } catch (FmcInternalException e) {
            handleError(e);
        }
    }

    private void submitPin() {
        // An empty field only shows the PIN-required dialog and starts no task, so pinSubmitted
        // stays false and the countdown can still expire.
        if (pinEditText.length() == 0) {
            // No PIN given, show error dialog
            DialogBuilder.showDialog(this, StringIds.ERROR_TITLE, StringIds.PIN_REQUIRED_MESSAGE, -1, null,
                    StringIds.OK_BUTTON, DialogBuilder.dismissListener, -1, null);
        } else {
            pinSubmitted = true;
            pinBytes = pinEditText.getPinBytes();
            pinTask = new PinVerificationTask(ConfirmTransactionEnterPinActivity.this,
                    ConfirmTransactionEnterPinActivity.this, true);
            pinTask.execute();
        }
    }

    private void showPinPopup() {
        showPopupAndFocus(keyboardController);
    }

    /**
     * Runs when the primary countdown finishes. If a PIN is already being verified, the task's
     * outcome decides what happens next and the screen stays open.
     */
    private void onAnimationsFinished() {
        if (!pinSubmitted) {
            // Clear PIN in case transaction has expired
            clearPinOnUiThread();
            progressScreen.setVisibility(View.GONE);
            Intent intent = new Intent(ConfirmTransactionEnterPinActivity.this,
                    WaitingForTransactionsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Clears both copies of the PIN: the text in the field and the byte array that was handed to
     * the task.
     */
    private void clearPinInput() {
        pinEditText.clearPin();
        ByteWiper.wipe(pinBytes);
    }

    /**
     * Shared by onDestroy and onBackPressed: stops the verification task and both countdown timers
     * without touching the PIN.
     */
    private void cancelPendingWork() {
        if (pinTask != null) {
            pinTask.cancel(true);
        }
        primaryProgressView.cancelTimer();
        secondaryProgressView.cancelTimer();
    }

    /**
     * runOnUiThread runs the wipe at once on the UI thread and posts it otherwise, so any of the
     * callbacks can call this.
     */
    private void clearPinOnUiThread() {
        runOnUiThread(()->clearPinInput());
    }

    @Override
    public Result execute(boolean showResultOnFinish, Void param) throws FmcCodeException,
            FmcInternalException {
        // Online approval sends the PIN to the server here. Offline approval happens later in
        // onPostExecute.
        if (!offlineMode) {
            FmcManager.getFmcManager().getFmcWSHandler().approveTransactionByReference(pinBytes, transactionResponse
                    .getTransactionReference());
        }
        return new Result("OK");
    }

    /**
     * Wipes the PIN and stops the countdown but leaves the progress screen as it is.
     */
    @Override
    public void onCancel() {
        clearPinOnUiThread();
        primaryProgressView.cancelTimer();
        secondaryProgressView.cancelTimer();
    }

    @Override
    public void onProgress() {
        // Each progress report moves the progress screen on to its next message.
        progressScreen.showNextMessage();
    }

    /**
     * Outside standalone mode, the flow's main intent receives the approve flag under
     * TransactionNotificationActivity's action-type key and is started with NEW_TASK and
     * CLEAR_TASK. In standalone mode, the caller gets RESULT_OK.
     */
    @Override
    public void onTransactionFinished(boolean showResultOnFinish) {
        clearPinOnUiThread();
        primaryProgressView.cancelTimer();
        secondaryProgressView.cancelTimer();
        progressScreen.setVisibility(View.GONE);

        if (!MTApp.getInstance().isStandalone()) {
            Intent mainIntent = flowNavigator.getMainIntent();
            mainIntent.putExtra(TransactionNotificationActivity.EXTRA_ACTION_TYPE,
                    showResultOnFinish);
            launchActivity(mainIntent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onPostExecute(Result result, boolean showResultOnFinish) {
        try {
            // Offline approval happens here rather than in execute. The signature is computed from
            // the transaction text and the PIN; if that throws, handleError reports it and the
            // activity stays open with the countdown stopped.
            if (offlineMode) {
                Intent intent = null;
                try {
                    String signature = FmcManager.getFmcManager().approveOfflineTransaction(
                            transactionResponse.getTransactionText(), pinBytes);
                    intent = new Intent(this, ShowOTPActivityOnline.class);
                    intent.putExtra(ShowOTPActivityOnline.OTP_SIGN_ACTION, signature);
                } catch (FmcInternalException e) {
                    intent = null;
                    handleError(e);
                }

                primaryProgressView.cancelTimer();
                secondaryProgressView.cancelTimer();
                progressScreen.setVisibility(View.GONE);

                if (intent != null) {
                    launchActivity(intent);
                    finish();
                }
            } else {
                // A successful online approval is passed on to OfflineFallbackTask together with
                // the PIN and the showResultOnFinish flag.
                if (!result.isFailed()) {
                    new OfflineFallbackTask(ConfirmTransactionEnterPinActivity.this,
                            ConfirmTransactionEnterPinActivity.this, pinBytes, showResultOnFinish).start();
                } else {
                    // The expired dialog appears only for a known deadline of 0 or less.
                    // pinSubmitted is reset after any failure so the countdown can navigate away
                    // again.
                    if (transactionResponse.getTransactionRemainingTime() != -1
                            && transactionResponse.getTransactionRemainingTime() <= 0) {
                        // Example: a remaining time of 0 shows this dialog, while -1 (no deadline)
                        // or 5000 skips it. Either way the progress screen is hidden and the user
                        // can try again.
                        DialogBuilder.showDialog(this, StringIds.ERROR_TITLE, StringIds.TRANSACTION_EXPIRED_MESSAGE,
                                -1, null, StringIds.OK_BUTTON, DialogBuilder.restartListener(this), -1, null);
                    }
                    pinSubmitted = false;
                    progressScreen.setVisibility(View.GONE);
                }
            }
        } finally {
            // Runs on every path, including the offline error path, so the PIN never outlives a
            // verification attempt.
            clearPinOnUiThread();
        }
    }

    @Override
    public void onPreExecute(boolean showProgressBar) {
        // The progress overlay follows the flag the task passes in.
        progressScreen.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first Back only closes the keyboard. A later Back cancels the pending work and hands
        // the same transaction and offline flag, under ConfirmTransactionActivity's keys, to the
        // flow's next intent. If there is no navigator or no intent, the activity simply finishes.
        if(keyboardController.isKeyboardVisible()) {
            keyboardController.hideKeyboard();
        } else {
            Intent rejectedTransactionIntent;
            cancelPendingWork();

            if (flowNavigator != null) {
                rejectedTransactionIntent = flowNavigator.createNextIntent();

                if (rejectedTransactionIntent != null) {
                    rejectedTransactionIntent.putExtra(ConfirmTransactionActivity.EXTRA_OFFLINE_MODE, offlineMode);
                    rejectedTransactionIntent.putExtra(ConfirmTransactionActivity.EXTRA_TRANSACTION_RESPONSE,
                            transactionResponse);
                    startActivity(rejectedTransactionIntent);
                }
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        offlineMode = getIntent().getBooleanExtra(ConfirmTransactionEnterPinActivity.EXTRA_OFFLINE_MODE, false);
        transactionResponse = (FmcTransactionResponse) getIntent().getSerializableExtra(
                ConfirmTransactionEnterPinActivity.EXTRA_TRANSACTION_RESPONSE);
        approveTransaction = getIntent().getBooleanExtra(ConfirmTransactionEnterPinActivity.EXTRA_APPROVE_TRANSACTION,
                false);
        pinEditText = findViewById(ViewIds.PIN_EDIT_TEXT);
        progressScreen = findViewById(ViewIds.PROGRESS_SCREEN);
        ByteWiper.vibrate(this, 300L);

        // Setup countdown
        primaryProgressView = findViewById(ViewIds.PROGRESS_VIEW);
        secondaryProgressView = findViewById(ViewIds.SECONDARY_PROGRESS_VIEW);
        // The remaining time is in milliseconds and -1 means no deadline. Example: 90500 becomes
        // 90 seconds by integer division. Any other value between -999 and 999 becomes 0, which
        // still starts the countdown.
        long transactionRemainingTimeInSecs = transactionResponse.getTransactionRemainingTime() == -1 ? -1 : transactionResponse.getTransactionRemainingTime()/1000;

        if (transactionRemainingTimeInSecs != -1) {
            primaryProgressView.setDurationInSecs(transactionRemainingTimeInSecs);
            secondaryProgressView.setDurationInSecs(transactionRemainingTimeInSecs);
            primaryProgressView.setAllAnimationsFinishedListener(() -> onAnimationsFinished());
            primaryProgressView.animate(false, false, this);
            secondaryProgressView.animate(false, false, this);
        }

        // The keyboard controller must exist before the branch below, because both
        // showPopupAndFocus and startTouchIdAuth use it.
        keyboardController = createKeyboardController();

        touchIdButton = findViewById(ViewIds.TOUCH_ID_BUTTON);

        // Below API 23 there is no fingerprint path, so the button is hidden. Otherwise the prompt
        // opens at once, and the button can reopen it later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            touchIdButton.setVisibility(View.INVISIBLE);
            showPopupAndFocus(keyboardController);
        } else {
            startTouchIdAuth();

            touchIdButton.setOnClickListener((v) -> onTouchIdClicked(v));
        }
    }

    @Override
    protected void onDestroy() {
        cancelPendingWork();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Leaving the screen wipes any PIN that was typed or held.
        clearPinOnUiThread();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system soft keyboard is kept hidden; the PIN is typed through keyboardController.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public int getScreenId() {
        return ScreenIds.CONFIRM_TRANSACTION_PIN;
    }

    /**
     * Only showProgressOnStart is set. Unlike ConfirmTransactionTask, showResultOnFinish keeps
     * whatever value BackgroundTask gives it.
     */
    private static class PinVerificationTask extends BackgroundTask {
        public PinVerificationTask(ConfirmTransactionEnterPinActivity activity, TaskCallback callback, boolean showProgressOnStart) {
            super(activity, callback);
            this.showProgressOnStart = showProgressOnStart;
        }
    }
}
