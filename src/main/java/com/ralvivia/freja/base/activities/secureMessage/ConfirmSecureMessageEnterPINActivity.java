/*
 * Takes the PIN for a secure message or secure transaction, then either approves the transaction
 * or reads it again with that PIN. The keyboard done listener set in onCreate reads the PIN bytes,
 * marks the PIN as submitted and starts PinTask with this activity as its callback. execute does
 * the server call. onPostExecute picks the next screen from the transaction type and
 * approveTransaction, and then wipes the PIN bytes. Pressing back returns to the confirm screen
 * for an approval, and otherwise returns through the flow navigator.
 */
package com.ralvivia.freja.base.activities.secureMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.transactions.ConfirmTransactionActivity;
import com.ralvivia.freja.base.activities.transactions.ConfirmTransactionEnterPinActivity;
import com.ralvivia.freja.base.activities.transactions.TransactionNotificationActivity;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionStatusEnum;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionType;

import app.common.BackgroundTask;
import app.common.ByteWiper;
import app.common.DialogBuilder;
import app.common.Result;
import app.common.StringIds;
import app.common.ViewIds;

public class ConfirmSecureMessageEnterPINActivity extends ConfirmTransactionEnterPinActivity {

    private final static String LOG_TAG = ConfirmSecureMessageEnterPINActivity.class.getSimpleName();
    /**
     * Holds the most recently started task.
     */
    private PinTask pinTask;
    /**
     * Hidden here when a task fails, so the form is usable again.
     */
    private WittyProgressScreen progressScreen;

    @Override
    public Result execute(boolean showResultOnFinish, Void ignore) throws FmcCodeException, FmcInternalException {
        // Approval happens only when all three conditions hold. Any other case, for example a
        // SECURE_MSG, or a SECURE_TRANSACTION that is not DELIVERED_TO_MOBILE, re-reads the
        // transaction with the PIN.
        if (transactionResponse.getTransactionType() == FmcTransactionType.SECURE_TRANSACTION
							&& transactionResponse.getTransactionStatus() == FmcTransactionStatusEnum.DELIVERED_TO_MOBILE
        		&& approveTransaction) {
		    // The approval call's outcome is not stored, so transactionResponse keeps the data the
		    // screen was opened with.
		    FmcManager.getFmcManager().getFmcWSHandler().approveTransactionByReference(pinBytes, transactionResponse.getTransactionReference());
		}  else {
			FmcTransactionResponse newTransactionResponse = FmcManager.getFmcManager().getFmcWSHandler()
					.readTransactionByReference(pinBytes, transactionResponse.getTransactionReference());
            newTransactionResponse.getTransactionStatus();
			// Replacing the field means the type checks and the extras in onPostExecute use the
			// freshly read transaction.
			transactionResponse = newTransactionResponse;
		}

        // The value is always "OK". onPostExecute only looks at whether the result failed.
        return new Result("OK");
    }

    @Override
    public void onPostExecute(Result result, boolean showResultOnFinish) {
        try {
            // On failure the screen is not finished, so the user can enter the PIN again.
            if (result.isFailed()) {
                progressScreen.setVisibility(View.GONE);
            } else {
                Intent intent;
                // A secure message goes to the next screen in the flow with the re-read
                // transaction, and offline mode is forced off.
                if (transactionResponse.getTransactionType() == FmcTransactionType.SECURE_MSG) {
                    intent = flowNavigator.createNextIntent();
                    intent.putExtra(ConfirmTransactionActivity.EXTRA_OFFLINE_MODE, false);
                    intent.putExtra(ConfirmTransactionActivity.EXTRA_TRANSACTION_RESPONSE, transactionResponse);
                } else if (
                        transactionResponse.getTransactionType() == FmcTransactionType.SECURE_TRANSACTION
                                && approveTransaction
                        ) {
                    // An approved secure transaction ends on the notification screen, with the
                    // action-type extra set to true.
                    intent = new Intent(this, TransactionNotificationActivity.class);
                    intent.putExtra(TransactionNotificationActivity.EXTRA_ACTION_TYPE, true);
                } else if (
                         transactionResponse.getTransactionType() == FmcTransactionType.SECURE_TRANSACTION
                                && approveTransaction == false) {
                    // A secure transaction that was only read takes the same route as a secure
                    // message.
                    intent = flowNavigator.createNextIntent();
                    intent.putExtra(ConfirmTransactionActivity.EXTRA_OFFLINE_MODE, false);
                    intent.putExtra(ConfirmTransactionActivity.EXTRA_TRANSACTION_RESPONSE, transactionResponse);
                } else
                    throw new FmcInternalException("Unknown transaction type: " + transactionResponse.getTransactionType());
                launchActivity(intent);
                finish();
            }
        } catch (Exception e) {
            handleError(e);
        } finally {
            // The PIN bytes are wiped on every outcome, including failure and an unknown type.
            ByteWiper.wipe(pinBytes);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // Without a flow navigator, back only closes this screen.
        if (flowNavigator != null) {
            // Unlike the check in execute, this does not test the status, so any approving secure
            // transaction goes back to the confirm screen.
            if (transactionResponse.getTransactionType() == FmcTransactionType.SECURE_TRANSACTION
                    && approveTransaction) {
                // The same transaction and offline flag are passed back, so the confirm screen can
                // show it again.
                intent = new Intent(this, ConfirmSecureMessageActivity.class);
                intent.putExtra(ConfirmTransactionActivity.EXTRA_OFFLINE_MODE, offlineMode);
                intent.putExtra(ConfirmTransactionActivity.EXTRA_TRANSACTION_RESPONSE, transactionResponse);
                startActivity(intent);
            } else {
                intent = flowNavigator.createReturnIntent();
                if (intent != null) {
                    startActivity(intent);
                }
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(ViewIds.LOGO_IMAGE).setVisibility(View.VISIBLE);

        // The progress screen the parent shows while the task runs.
        progressScreen = findViewById(ViewIds.PROGRESS_SCREEN);
        TextView titleView = findViewById(ViewIds.TITLE_VIEW);
        // Same condition as the approve branch of execute: the title is hidden only
        // for a pending approval.
        if (transactionResponse.getTransactionType() == FmcTransactionType.SECURE_TRANSACTION
                && transactionResponse.getTransactionStatus() == FmcTransactionStatusEnum.DELIVERED_TO_MOBILE
                && approveTransaction) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(transactionResponse.getTransactionTitle());
        }
        // Assigned after super.onCreate, so the keyboard's done action starts the PIN task defined
        // here.
        actionListener = new KeyboardController.DoneListener() {

            @Override
            public void onComplete() {
                // An empty field only shows a dialog, and no task is started.
                if (pinEditText.length() == 0) {
                    DialogBuilder.showDialog(ConfirmSecureMessageEnterPINActivity.this, StringIds.DIALOG_TITLE,
                            StringIds.PIN_REQUIRED_MESSAGE, -1, null, StringIds.OK_BUTTON, DialogBuilder.dismissListener);
                } else {
                    try {
                        pinBytes = pinEditText.getPinBytes();
                        // As the parent's submit: the countdown no longer leaves while verifying.
                        pinSubmitted = true;
                        pinTask = new PinTask(ConfirmSecureMessageEnterPINActivity.this, ConfirmSecureMessageEnterPINActivity.this);
                        pinTask.execute();
                    } catch (Exception e) {
                        handleError(e);
                    } finally {
                        // The field is cleared whether or not reading the PIN or starting the task
                        // threw.
                        pinEditText.clearPin();
                    }
                }
            }
        };
    }

    /**
     * Adds nothing to BackgroundTask. Being a static nested class, it keeps no hidden reference to
     * the activity beyond the one passed in.
     */
    private static class PinTask extends BackgroundTask {

        public PinTask(ConfirmSecureMessageEnterPINActivity activity, BackgroundTask.TaskCallback callback) {
            super(activity, callback);
        }
    }
}
