/*
 * Runs a screen where the user types a PIN, a new PIN and a confirmation of the new PIN.
 * Subclasses choose whether the first field holds the old PIN, supply the message resources and do
 * the actual server work in the task callback's execute. Each resume posts a runnable that starts
 * a background PinCheckTask to load the PIN policy, which onPostExecute stores. The keyboard
 * action then runs submitPin: it validates the fields against that policy, copies the PIN bytes
 * and posts a submit task. On success the new PIN is offered to the touch ID manager when the
 * device supports it, and the flow then moves to the navigator's success screen.
 */
package com.ralvivia.freja.base.activities.settings;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.PinEditText;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

import app.common.AlertFactory;
import app.common.ActivityListener;
import app.common.BackgroundTask;
import app.common.ByteWiper;
import app.common.ConfigStore;
import app.common.DialogBuilder;
import app.common.AppLog;
import app.common.Result;
import app.common.StringIds;
import app.common.ViewIds;

public abstract class BasePinActivity extends BaseActivity implements BackgroundTask.TaskCallback<Void> {
	private static final String TAG = ChangePinAcivity.class.getSimpleName();

	/**
	 * Set only by a successful policy run in onPostExecute; validatePins reads its min and max to
	 * check the new PIN's length.
	 */
	private FmcPinPolicy pinPolicy;

	private PinEditText pinField;
	private PinEditText newPinField;
	private PinEditText confirmPinField;
	private WittyProgressScreen progressScreen;

	/**
	 * Captured in submitPin for the subclass's execute to send, then wiped in onPostExecute or
	 * onCancel.
	 */
	protected byte[] pinBytes;
	protected byte[] newPinBytes;

	/**
	 * Created with no looper, so it posts to the looper of the thread that builds the activity,
	 * which is the main thread for an activity.
	 */
	private Handler handler = new Handler();

	private BackgroundTask checkTask;
	private BackgroundTask submitTask;
	private Runnable startRunnable;
	private Runnable submitRunnable;
	private AlertFactory alertFactory = new AlertFactory();

	/**
	 * Maps the result codes reported by the background tasks to dialogs. Exit leaves the screen,
	 * and retry clears the fields and loads the policy again.
	 */
	private ActivityListener dialogCallback = new ActivityListener() {

		private DialogBuilder.ButtonListener exitListener() {
			return (dialog, which) -> exit(dialog, which);
		}

		private void exit(DialogInterface dialog, int which) {
			// Calls the superclass directly, skipping this class's onBackPressed, so the keyboard
			// check and the runnable removal are not done on this path.
			BasePinActivity.super.onBackPressed();
		}

		private DialogBuilder.ButtonListener retryListener() {
			return (dialog, which) -> retry(dialog, which);
		}

		private void retry(DialogInterface dialog, int which) {
			clearFields();
			startPinCheck();
		}

		@Override
		public void onCode5005(BaseActivity activity) {
			// Unlike the other codes, this one leaves running tasks alone. The OK button exits and
			// the cancel button retries.
			DialogBuilder.showDialog(activity, StringIds.DIALOG_TITLE, StringIds.RETRY_MESSAGE, StringIds.BUTTON_OK,
					exitListener(), StringIds.BUTTON_CANCEL, retryListener(), -1, null);
		}

		@Override
		public void onCode1015(BaseActivity activity) {
			cancelTasks();
			DialogBuilder.showDialog(activity, StringIds.DIALOG_TITLE, StringIds.EXIT_MESSAGE, -1, null,
					StringIds.BUTTON_CANCEL, exitListener(), -1, null);
		}

		@Override
		public void onCode1004(BaseActivity activity) {
			cancelTasks();
			DialogBuilder.showDialog(activity, StringIds.DIALOG_TITLE, StringIds.CANCELLED_RETRY_MESSAGE,
					StringIds.BUTTON_OK, exitListener(), StringIds.BUTTON_CANCEL, retryListener(), -1, null);
		}

		@Override
		public void onOtherCode(BaseActivity activity) {
			cancelTasks();
			DialogBuilder.showDialog(activity, StringIds.DIALOG_TITLE, StringIds.CANCELLED_EXIT_MESSAGE, -1, null,
					StringIds.BUTTON_CANCEL, exitListener(), -1, null);

		}

	};

	private void finishWithSuccess() {
		// Finishes after starting the success screen, so Back from there does not return to the
		// PIN entry.
		Intent intent = flowNavigator.getSuccessIntent();
		intent.putExtra(ChangePinSuccessAcivity.NOTIFICATION_TEXT_EXTRA, getResources().getString(getSuccessMessage()));
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreen();

		int pinId;
		int newPinId;
		int confirmPinId;

		// With an old PIN the fields use the old, new and confirm ids; otherwise they use the
		// plain PIN id and the two alternative ids.
		if (isOldPinRequired()) {
			pinId = ViewIds.OLD_PIN_FIELD;
		} else { pinId = ViewIds.PIN_FIELD; }

		if (isOldPinRequired()) {
			newPinId = ViewIds.NEW_PIN_FIELD;
		} else { newPinId = ViewIds.NEW_PIN_FIELD_ALT; }

		if (isOldPinRequired()) {
			confirmPinId = ViewIds.CONFIRM_PIN_FIELD;
		} else { confirmPinId = ViewIds.CONFIRM_PIN_FIELD_ALT; }

		pinField = findViewById(pinId);
		newPinField = findViewById(newPinId);
		confirmPinField = findViewById(confirmPinId);
		progressScreen = findViewById(ViewIds.PROGRESS_SCREEN);
		actionListener = () -> submitPin();
		// Both runnables start out as a policy fetch, so every resume loads the policy. submitPin
		// later replaces submitRunnable only, so a resume after a submit, whose PIN bytes are wiped
		// by then, fetches the policy again rather than posting the submit task.
		startRunnable = submitRunnable = () -> retryPinCheck();
		keyboardController = new KeyboardController(this);
		// Binds the same three fields chosen above, in first, new, confirm order.
		keyboardController.bindEditTexts(pinId, newPinId, confirmPinId);
	}

	@Override
	protected void onDestroy() {
		checkTask = null;
		submitTask = null;
		startRunnable = null;
		submitRunnable = null;
		super.onDestroy();
	}

	@Override
	public void onPreExecute(boolean showProgressBar) {
		// Shown when a task starts and hidden again in onPostExecute, whatever the result.
		progressScreen.setVisibility(View.VISIBLE);

	}

	@Override
	public void onCancel() {
		clearFields();
		// Wipes the PIN bytes for cancelled runs, as onPostExecute does for finished ones.
		ByteWiper.wipeAll(pinBytes, newPinBytes);
	}

	@Override
	public void onProgress() {
		progressScreen.showNextMessage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the typed digits and stops any task or pending runnable, so nothing runs while
		// paused. onResume then posts startRunnable again.
		clearFields();
		cancelTasks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted rather than run directly, so the task starts after onResume has returned.
		handler.post(startRunnable);
	}

	private void submitPin() {
		if (validatePins()) {
			// Copied before the task starts, because the fields are cleared in onPostExecute
			// before the task's result is used.
			pinBytes = pinField.getPinBytes();
			newPinBytes = newPinField.getPinBytes();
			submitRunnable = new Runnable() {

				@Override
				public void run() {
					// True marks this run as the submit; startPinCheck builds the same task with
					// false for the policy fetch.
					submitTask = new PinCheckTask(BasePinActivity.this, BasePinActivity.this, true);
					submitTask.execute();
				}
			};
			handler.post(submitRunnable);

		} else {
			// validatePins has already shown its dialog and cleared the fields on this path.
			clearFields();
		}
	}

	private void retryPinCheck() {
		startPinCheck();
	}

	@Override
	public void onPostExecute(Result result, boolean submit) {
		try {
			// Fields are cleared and the progress screen hidden for both successful and failed
			// results.
			clearFields();
			progressScreen.setVisibility(View.GONE);

			if (!result.isFailed()) {
				if (!submit) {
					// The policy run's value is cast to FmcPinPolicy, as ResetPinAcivity.execute
					// returns for a non-submit run.
					pinPolicy = (FmcPinPolicy) result.getValue();
					pinPolicy.getMin();
					pinPolicy.getMax();
				} else {
					setupTouchIdPin(newPinBytes);
				}
			}
		} finally {
			// The finally wipes both arrays even if storing the policy or the touch ID setup
			// throws.
			ByteWiper.wipeAll(pinBytes, newPinBytes);
		}

	}

	@TargetApi(23)
	private void setupTouchIdPin(byte[] newPin) {
		// Works on its own copy, which is wiped in this method's finally, separately from the
		// activity's arrays.
		byte[] touchIdPin = ByteWiper.copyOf(newPin);
		try {
			FmcTouchIdManager manager = FmcManager.getFmcManager().getFmcTouchIdManager(this);

			if (manager.isTouchIdAvailableOnDevice()) {
				manager.setAlertView(alertFactory.createAlertView(this, StringIds.TOUCH_ID_ALERT_TEXT));
				// Any stored touch ID PIN is deleted before the new one is set.
				manager.deletePin();
				manager.setPin(touchIdPin, (pin) -> onTouchIdPinSet(pin), (code, msg) -> onTouchIdError(code, msg),
						new SpannableString(getResources().getString(StringIds.TOUCH_ID_PROMPT_TEXT)),
						() -> onTouchIdCancelled());
			} else {
				// Without touch ID on the device the flow finishes at once, and no choice is
				// saved.
				finishWithSuccess();
			}
		} catch (FmcInternalException ex) {
			handleError(ex);
		} finally {
			ByteWiper.wipe(touchIdPin);
		}

	}

	/**
	 * Success, error and cancel from setPin each store the choice and then finish through
	 * saveTouchIdChoice.
	 */
	private void onTouchIdPinSet(byte[] pin) {
		saveTouchIdChoice(true);
	}

	private void onTouchIdError(int errorCode, String message) {
		saveTouchIdChoice(false);
	}

	private void onTouchIdCancelled() {
		AppLog.info(TAG, "User has cancelled TouchId functionality");
		saveTouchIdChoice(false);
	}

	private void saveTouchIdChoice(boolean useTouchId) {
		// If storing the flag throws, handleError runs and the activity does not move to the
		// success screen.
		try {
			ConfigStore.setUseTouchId(useTouchId);
			finishWithSuccess();
		} catch (FmcInternalException ex) {
			handleError(ex);
		}

	}

	private void cancelTasks() {
		// The null checks cover a task that was never started, for example when pausing before the
		// first run.
		if (checkTask != null) {
			checkTask.cancel(true);
		}
		if (submitTask != null) {
			submitTask.cancel(true);
		}
		handler.removeCallbacks(submitRunnable);
		if (startRunnable != null) {
			handler.removeCallbacks(startRunnable);
		}
	}

	private void startPinCheck() {
		checkTask = new PinCheckTask(BasePinActivity.this, BasePinActivity.this, false);
		checkTask.execute();
	}

	@Override
	public void onBackPressed() {
		// Fields are cleared on every Back press. A visible keyboard is only hidden, and a second
		// press leaves the screen after pending runnables are removed.
		clearFields();
		if (keyboardController.isKeyboardVisible()) {
			keyboardController.hideKeyboard();
		} else {
			handler.removeCallbacks(submitRunnable);
			if (startRunnable != null) {
				handler.removeCallbacks(startRunnable);
			}
			super.onBackPressed();
		}
	}

	private void clearFields() {
		newPinField.clearPin();
		pinField.clearPin();
		confirmPinField.clearPin();
	}

	@Override
	public ActivityListener getActivityListener() {
		return dialogCallback;
	}

	/**
	 * Checks run in order and the first failure wins, with -1 meaning no error. Example: first
	 * "1234", new "12", confirm "12", policy min 4 and max 6 gives the range message with 4 and 6.
	 * With min and max both 6 it gives the single-length message with 6 instead.
	 */
	private boolean validatePins() {
		int errorMessage = -1;

		if (pinField.length() == 0) {
			errorMessage = getFirstPinEmptyMessage();
		} else if (newPinField.length() == 0) {
			errorMessage = getNewPinEmptyMessage();
		} else if (confirmPinField.length() == 0) {
			errorMessage = getConfirmPinEmptyMessage();
		} else if (isOldPinRequired() && pinField.samePin(newPinField)) {
			errorMessage = getOldPinSameMessage();
		} else if (newPinField.length() < pinPolicy.getMin() || newPinField.length() > pinPolicy.getMax()) {

			// This branch shows its own dialog and returns early, because the policy message is a
			// formatted string rather than a resource id.
			String policyMessage = getResources().getString(getRangeLengthPolicyMessage(), pinPolicy.getMin(),
					pinPolicy.getMax());
			if (pinPolicy.getMin() == pinPolicy.getMax()) {
				policyMessage = getResources().getString(getSingleLengthPolicyMessage(), pinPolicy.getMin());
			}
			clearFields();
			DialogBuilder.showDialog(this, StringIds.DIALOG_TITLE, policyMessage, -1, null,
					StringIds.BUTTON_CANCEL, DialogBuilder.dismissListener, -1, null);
			return false;

		} else if (!newPinField.samePin(confirmPinField)) {
			errorMessage = getPinMismatchMessage();
		}

		// When valid, the fields are left filled so submitPin can read their bytes.
		boolean valid = errorMessage == -1;
		if (!valid) {
			clearFields();
			DialogBuilder.showDialog(this, StringIds.DIALOG_TITLE, errorMessage, -1, null, StringIds.BUTTON_CANCEL,
					DialogBuilder.dismissListener, -1, null);
		}
		return valid;
	}

	protected abstract boolean isOldPinRequired();

	protected abstract int getSuccessMessage();

	protected abstract int getPinMismatchMessage();

	protected abstract int getOldPinSameMessage();

	protected abstract int getConfirmPinEmptyMessage();

	protected abstract int getNewPinEmptyMessage();

	protected abstract int getFirstPinEmptyMessage();

	protected abstract int getSingleLengthPolicyMessage();

	protected abstract int getRangeLengthPolicyMessage();

	private static class PinCheckTask extends BackgroundTask {

		/**
		 * The boolean is stored as showResultOnFinish; this class passes true for the submit and
		 * false for the policy fetch.
		 */
		public PinCheckTask(BasePinActivity activity, BackgroundTask.TaskCallback<Void> callback, boolean showResultOnFinish) {
			super(activity, callback);
			this.showResultOnFinish = showResultOnFinish;
		}
	}

}
