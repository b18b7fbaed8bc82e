/*
 * Lets the user enter a code that must exactly match one entry of an allowed-code resource array,
 * fetches an activation code for it in the background, and then moves to the next screen in the
 * flow. The keyboard's done action validates the input and posts verifyAction. verifyAction
 * validates again and starts ActivationTask with the field's text. This activity is the task
 * callback: execute makes the service call, and the pre and post hooks show and hide the progress
 * screen. An error with code 1004 posts verification again through retryListener. Pausing cancels
 * the task and drops any pending post.
 */
package com.ralvivia.freja.base.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.provisioning.ActivationActivity;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ActivityListener;
import app.common.ArrayIds;
import app.common.BackgroundTask;
import app.common.ConfigStore;
import app.common.DialogBuilder;
import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class DeveloperOptionsActivity extends BaseActivity implements  BackgroundTask.TaskCallback <String>{

	/**
	 * Adds nothing to BackgroundTask. It is static, so it holds no hidden reference to the
	 * activity.
	 */
	private static class ActivationTask extends BackgroundTask {
		
		public ActivationTask(final DeveloperOptionsActivity activity, final BackgroundTask.TaskCallback callback) {
			super(activity, callback);
		}
	}

	/**
	 * Created while the activity is constructed, so posted actions run on that thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * One shared instance, so that removeCallbacks in onBackPressed and onPause removes exactly
	 * what was posted.
	 */
	private Runnable verifyAction;
	private EditText codeInput;
	private WittyProgressScreen progressScreen;
	private ActivationTask verifyTask;


	private void startVerification() {
		if (validateInput()) {
			// Posting defers the task start until after the current input event has been handled.
			handler.post(this.verifyAction);
		}
	}


	private void startVerifyTask() {
		// The field is read when the task starts, so it is checked here as well: a verification
		// posted again by retryListener finds the field as the last result left it.
		if (validateInput()) {
			verifyTask = new ActivationTask(this, this);
			verifyTask.execute(codeInput.getText().toString());
		}
	}

	
	private void clearInput() {
		codeInput.setText("");
	}

	/**
	 * Both failures clear the field and show a dialog. Empty input is checked first, so
	 * isAllowedCode never sees an empty string.
	 */
	private boolean validateInput() {

		// empty code
		if (codeInput.length() == 0) {
			clearInput();
			DialogBuilder.showDialog(this, StringIds.DIALOG_TITLE, StringIds.EMPTY_CODE_MESSAGE, -1, null,
					StringIds.OK_BUTTON, DialogBuilder.dismissListener, -1, null);
			return false;
		}

		if (!isAllowedCode(codeInput.getText().toString())) {
			clearInput();
			DialogBuilder.showDialog(this, StringIds.DIALOG_TITLE, StringIds.INVALID_CODE_MESSAGE, -1, null,
					StringIds.OK_BUTTON, DialogBuilder.dismissListener, -1, null);
			return false;
		}

		return true;
	}
	
	
	private boolean isAllowedCode(final String code) {
		// The match is exact and case-sensitive. For example, "abc " with a trailing space does
		// not match "abc".
		final String [] validCodes = getResources().getStringArray(ArrayIds.ALLOWED_CODES);
		for( final String candidate : validCodes ) {
			if( code.equals(candidate) ) {
				return true;
			}
		}
		return false;
	}
	
	
	//region TaskCallback

	@Override
	public Result execute(boolean showResultOnFinish, String code)	throws FmcCodeException, FmcInternalException {		
		// The code comes from the argument passed to execute. onPostExecute casts the returned
		// value to a String.
		return new Result(FmcManager.getFmcManager().getFmcWSHandler().getActivationCode(code));
	}
	
	@Override
	public void onCancel() {
	}

	@Override
	public void onProgress() {
		progressScreen.showNextMessage();
	}

	@Override
	public void onPostExecute(Result result, boolean showResultOnFinish) {
		progressScreen.setVisibility(View.GONE);
		
		// A failed result only clears the field. The progress screen is already hidden above.
		if (!result.isFailed()) {			
					
			try {
				// The code is read from the field, not from the task. If storing it fails,
				// handleError runs and there is no navigation.
				ConfigStore.setProvisionedClientCode(codeInput.getText().toString());
				
				Intent intent = flowNavigator.createNextIntent();
				intent.putExtra(ActivationActivity.activationCodeExtra, (String)result.getValue());
				// The calling-activity extra carries this class's canonical name.
				intent.putExtra(ActivationActivity.callingActivityExtra, getClass().getCanonicalName());
				startActivity(intent);				
				finish();
			} catch (FmcInternalException e) {
				handleError(e);
			}
		} else {
			clearInput();
		}
	}

	@Override
	public void onPreExecute(boolean showProgressBar) {
		progressScreen.setVisibility(View.VISIBLE);
	}
	
	//endregion

		
	/****** Activity lifecycle management ******/
	
	private ActivityListener retryListener = new ActivityListener() {
		
		// A wrong-code error reported through this listener posts verification again with the
		// field's current text, which is checked when the task starts.
		@Override
		public void onCode1004(BaseActivity activity) {
			handler.post(verifyAction);
		}
	};
	
	@Override
	public ActivityListener getActivityListener() {
		return this.retryListener;
	}
	
	@Override
	public void onBackPressed() {
		// A verification that is still pending is dropped before back is handled. Back first hides
		// a visible keyboard, and only leaves when the keyboard is already hidden.
		handler.removeCallbacks(verifyAction);
		if (keyboardController.isKeyboardVisible()) {
			keyboardController.hideKeyboard();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreen();
		actionListener = () -> startVerification();
		this.progressScreen = findViewById(ViewIds.VERIFY_PROGRESS_SCREEN);
		this.codeInput = findViewById(ViewIds.CODE_INPUT);		
		this.verifyAction = () -> startVerifyTask();
		// onBackPressed relies on this controller, so it must be created here.
		this.keyboardController = new KeyboardController(this);
		keyboardController.bindEditTexts(ViewIds.CODE_INPUT);
	}
	
	@Override
	protected void onDestroy() {
		// Drops the reference, so onPause cannot cancel a task from an earlier run.
		verifyTask = null;
		super.onDestroy();
	}
	

	@Override
	protected void onPause() {
		if (verifyTask != null) {
			// Cancelling here and removing the pending post below keep any verification from
			// starting or finishing while the screen is in the background.
			verifyTask.cancel(true);
		}
		handler.removeCallbacks(this.verifyAction);
		super.onPause();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		// Hidden on stop, so a task cancelled in onPause does not leave the progress screen
		// showing on return.
		progressScreen.setVisibility(View.GONE);
	}

	@Override
	public int getScreenId() {
		return ScreenIds.SCREEN_DEVELOPER_OPTIONS;
	}
	
}
