/*
 * Asks for the PIN and registers it with the fingerprint manager, then stores whether fingerprint
 * use is on. On create a task fetches the PIN policy. The keyboard's done action runs
 * submitPinChange, which rejects an empty PIN and starts a second task with postPin true. This
 * activity is the callback for both tasks: execute picks the server call by flag, and after a
 * successful post, onPostExecute passes the PIN bytes to enableFingerprint. A fingerprint success
 * stores true, while an error or cancel stores false. Each of them then closes the screen.
 */
package com.ralvivia.freja.base.activities.settings;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.PinEditText;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

import app.common.ActivityListener;
import app.common.AlertFactory;
import app.common.BackgroundTask;
import app.common.ByteWiper;
import app.common.ConfigStore;
import app.common.DialogBuilder;
import app.common.AppLog;
import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class EnableFingerprintActivity extends BaseActivity implements BackgroundTask.TaskCallback<byte[]> {

	private static final String LOG_TAG = EnableFingerprintActivity.class.getSimpleName();
	private WittyProgressScreen progressScreen;
	/**
	 * Holds the most recently started task, either the policy fetch or the PIN post.
	 */
	private FingerprintPinTask pinTask;
	private PinEditText pinInput;
	/**
	 * Builds the alert view that is handed to the fingerprint manager in enableFingerprint.
	 */
	private AlertFactory alertFactory = new AlertFactory();

	/**
	 * The annotation only marks the method as using API 23 calls. It does not check the version at
	 * runtime.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void enableFingerprint(byte[] pin) {
		try {
			FmcTouchIdManager fmcTouchIdManager = FmcManager.getFmcManager().getFmcTouchIdManager(this);
			fmcTouchIdManager.setAlertView(alertFactory.createAlertView(this, StringIds.TOUCH_ID_ALERT_MESSAGE));
			fmcTouchIdManager.setPin(pin,
					fingerprint -> onFingerprintSuccess(fingerprint),
					(error, errorString) -> onFingerprintError(error, errorString),
					new SpannableString(getResources().getString(StringIds.TOUCH_ID_PROMPT)),
					() -> onFingerprintCancelled());
		} catch (FmcInternalException  e) {
			handleError(e);
		} finally {
			// The bytes passed in are wiped as soon as setPin returns or throws.
			ByteWiper.wipe(pin);
		}
	}

	private void onFingerprintError(int errorCode, String errorMessage) {
		// The failure is logged with its code, then stored as false, which also closes the screen.
		AppLog.logErrorFormat(LOG_TAG, "errorCode: %d, errorMessage: %s", errorCode, errorMessage);
		saveFingerprintState(false);
	}

	private void onFingerprintSuccess(byte[] password) {
		saveFingerprintState(true);
	}

	private void onFingerprintCancelled() {
		saveFingerprintState(false);
	}

	/**
	 * Each fingerprint outcome ends here. If storing the flag fails, handleError runs and the
	 * screen stays open.
	 */
	private void saveFingerprintState(boolean state) {
		try {
			ConfigStore.setUseTouchId(state);
			finish();
		} catch (FmcInternalException e) {
			handleError(e);
		}
	}

	private void clearPinInput() {
		this.pinInput.clearPin();
	}

	private void fetchPinPolicy() {
		pinTask = new FingerprintPinTask(this, this, false);
		pinTask.execute();
	}

	private void submitPinChange() {

		// An empty PIN only shows a dialog, and no task is started.
		if (pinInput.length() == 0) {
			DialogBuilder.showDialog(this, StringIds.DIALOG_TITLE, StringIds.PIN_EMPTY_MESSAGE, -1, null,
					StringIds.OK_BUTTON, DialogBuilder.dismissListener, -1, null);
			return;
		}

		pinTask = new FingerprintPinTask(this, this, true);
		pinTask.execute();
	}

	@Override
	public Result execute(boolean postPin, byte[] requestData)
			throws FmcInternalException, FmcCodeException {
		// False fetches the PIN policy. True calls changePin with the field's PIN bytes as both
		// arguments and returns the fixed "OK".
		if (!postPin) {
			return new Result(FmcManager.getFmcManager().getFmcWSHandler().getChangePinPinPolicy());
		} else {
			FmcManager.getFmcManager().getFmcWSHandler().changePin(pinInput.getPinBytes(), pinInput.getPinBytes());
			return new Result("OK");
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onProgress() {
		this.progressScreen.showNextMessage();
	}

	@Override
	public void onPostExecute(Result result, boolean postPin) {
		try {
			progressScreen.setVisibility(View.GONE);
			// A failure returns early, but the finally block still clears the PIN field.
			if (result.isFailed()) {
				return;
			}

			if (!postPin) {
				FmcPinPolicy pinPolicy = (FmcPinPolicy) result.getValue();
				pinPolicy.getMin();
				pinPolicy.getMax();

			} else {
				// Reads the field again before the finally block clears it. enableFingerprint
				// wipes these bytes once it is done.
				enableFingerprint(pinInput.getPinBytes());
			}
		} finally {
			clearPinInput();
		}
	}

	@Override
	public void onPreExecute(boolean showProgressBar) {
		progressScreen.setVisibility(View.VISIBLE);
	}

	private ActivityListener alertListener = new ActivityListener() {
		@Override
		public void onCode1004(BaseActivity activity) {
			// Code 1004 reported through this listener shows the fingerprint alert message in a
			// dialog.
			String message = getResources().getString(StringIds.FINGERPRINT_ALERT_MESSAGE);
			DialogBuilder.showDialog(activity, StringIds.DIALOG_TITLE, message,
					-1, null,
					StringIds.OK_BUTTON, DialogBuilder.dismissListener,
					-1, null);
		}
	};

	@Override
	public ActivityListener getActivityListener() {
		return alertListener;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress screen and PIN field are looked up before fetchPinPolicy, because the
		// task's callbacks use both of them.
		this.progressScreen = findViewById(ViewIds.FINGERPRINT_PROGRESS_SCREEN);
		this.pinInput = findViewById(ViewIds.PIN_INPUT);		
		setupScreen();
		fetchPinPolicy();

		this.keyboardController = new KeyboardController(this);
		keyboardController.bindEditTexts(ViewIds.PIN_INPUT);
		// Set last. Until then the keyboard's done action has no listener from this screen.
		actionListener = () -> submitPinChange();
	}

	@Override
	public int getScreenId() {
		return ScreenIds.SCREEN_ENABLE_FINGERPRINT;
	}

    private static class FingerprintPinTask extends BackgroundTask {

        public FingerprintPinTask(EnableFingerprintActivity activity, BackgroundTask.TaskCallback callback, boolean showResultOnFinish) {
            super(activity, callback);
            // Stores the flag in the base task's showResultOnFinish field. The callbacks here name
            // that flag postPin.
            this.showResultOnFinish = showResultOnFinish;
        }
    }
}
