/*
 * Shows the confirmation screen for a secure message or secure transaction on top of the parent
 * confirm screen, and routes the user on when they continue. For a SECURE_MSG only the reject
 * button is visible, and it calls proceedToPinEntry through continueFromListener, just as continue
 * does. proceedToPinEntry rejects empty transaction text with an error. A SECURE_TRANSACTION goes
 * to PIN entry with approval set, and any other type returns through the flow navigator.
 */
package com.ralvivia.freja.base.activities.secureMessage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvivia.freja.base.activities.transactions.ConfirmTransactionActivity;
import com.ralvivia.freja.base.activities.transactions.ConfirmTransactionEnterPinActivity;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionType;

import app.common.ViewIds;

public class ConfirmSecureMessageActivity extends ConfirmTransactionActivity {

    private boolean pinRequested = false;

    private void proceedToPinEntry() {
		// Whitespace-only text counts as empty, since "  " trims to "". In that case error 5010 is
		// raised and finish is not reached, so this screen stays open.
		if (transactionResponse.getTransactionText() == null || transactionResponse.getTransactionText().trim().isEmpty()) {
			handleError(new FmcCodeException(5010, "Transaction text is empty"));

		} else {
			if (FmcTransactionType.SECURE_TRANSACTION == transactionResponse.getTransactionType()) {
				Intent intent = new Intent(this, ConfirmSecureMessageEnterPINActivity.class);
                pinRequested = true;
				intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_APPROVE_TRANSACTION, true);
				intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_OFFLINE_MODE, offlineMode);
				intent.putExtra(ConfirmTransactionEnterPinActivity.EXTRA_TRANSACTION_RESPONSE, transactionResponse);
				launchActivity(intent);
			} else {
				Intent intent = flowNavigator.createReturnIntent();
				if (intent != null) {
					startActivity(intent);
				}
			}
			// Runs after both branches, so the screen closes even when createReturnIntent gives
			// null and nothing new is started.
			finish();
		}
	}

	static void continueFromListener(final ConfirmSecureMessageActivity activity) {
		activity.proceedToPinEntry();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(ViewIds.LOGO_IMAGE).setVisibility(View.VISIBLE);

		// For a secure message, reject is the only visible action and leads to the same routing as
		// continue.
		if (FmcTransactionType.SECURE_MSG == transactionResponse.getTransactionType()) {
			continueButton.setVisibility(View.GONE);
			approveButton.setVisibility(View.GONE);
			rejectButton.setVisibility(View.VISIBLE);
			rejectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					continueFromListener(ConfirmSecureMessageActivity.this);
				}
			});
		}

		// Set for every type, even when the button was hidden above.
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueFromListener(ConfirmSecureMessageActivity.this);
			}
		});
	}
}
