/*
 * Asks for a code, checks it, and fetches the matching activation code from the server on a
 * BackgroundTask, then opens the next screen with it. Submits go through fetchRunnable on the
 * main-thread Handler, which validates the field again and starts the task. The activity is the
 * task's callback: execute makes the request, and onPreExecute, onProgress and onPostExecute drive
 * the progress screen. A failed fetch clears the field. Pause cancels a running task and any
 * pending post, so nothing runs in the background and a new fetch needs another submit.
 */
package com.ralvivia.freja.base.activities.provisioning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ActivityListener;
import app.common.BackgroundTask;
import app.common.ByteWiper;
import app.common.DialogBuilder;
import common.FormActivity;
import app.common.AppLog;
import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class GetMDSActivity extends FormActivity implements BackgroundTask.TaskCallback<String>
{
	private static final String                 logTag        = GetMDSActivity.class.getSimpleName();
	private EditText                            codeEditText;
	private ActivationCodeFetchTask             fetchTask;
	private WittyProgressScreen                 progressScreen;
	private Handler                             handler       = new Handler();
	private Runnable                            fetchRunnable;
	/**
	 * Posts the fetch again when BackgroundTask's error reaches getActivityListener as a retry
	 * (code 1004, as on the transaction list).
	 */
	private final ActivityListener              screenCallback = new ActivityListener()
	{
		@Override
		public void onCode1004(final BaseActivity activity)
		{
			handler.post(fetchRunnable);
		}
	};


	private void submitIfValid()
	{
		// Validation shows its own dialog on failure, so nothing is posted then.
		if (validateCode())
		{
			handler.post(fetchRunnable);
		}
	}


	private void startActivationCodeFetch()
	{
		// The code is read from the field when the task starts, not when it was posted, so it is
		// checked here as well: a fetch posted again by screenCallback finds the field as the last
		// result left it.
		if (validateCode())
		{
			fetchTask = new ActivationCodeFetchTask(this, this);
			fetchTask.execute(codeEditText.getText().toString());
		}
	}


	private void clearCodeField()
	{
		codeEditText.setText("");
	}


	private boolean validateCode()
	{
		// Empty and badly formed codes are both cleared from the field before the dialog, so the
		// user types the code again.
		if (codeEditText.length() == 0)
		{
			clearCodeField();
			DialogBuilder.showDialog(
			        	this,
						StringIds.errorTitle,
						StringIds.getMdsCodeEmpty,
						-1,
						null,
						StringIds.ok,
						DialogBuilder.dismissListener,
						-1,
						null);
			return false;
		}
		else if (!ByteWiper.isValidCode(codeEditText.getText().toString()))
		{
			clearCodeField();
			DialogBuilder.showDialog(
					this,
					StringIds.errorTitle,
					StringIds.getMdsCodeInvalid,
					-1,
					null,
					StringIds.ok,
					DialogBuilder.dismissListener,
					-1,
					null);
			return false;
		}
		else
		{
			return true;
		}
	}


	@Override
	public Result execute(final boolean showResultOnFinish, final String code) throws FmcCodeException, FmcInternalException
	{
		// Runs in the background. The value is read back as a String in onPostExecute.
		return new Result(FmcManager.getFmcManager().getFmcWSHandler().getActivationCode(code));
	}


	@Override
	public void onCancel()
	{
		// Nothing to clean up
	}


	@Override
	public void onProgress()
	{
		// Each progress tick advances the progress screen to its next message.
		progressScreen.showNextMessage();
	}


	@Override
	public void onPostExecute(final Result result, final boolean showResultOnFinish)
	{
		// The progress screen is hidden on both success and failure.
		progressScreen.setVisibility(View.GONE);
		if (!result.isFailed())
		{
			final Intent intent = flowNavigator.createNextIntent();
			// The value is the String from getActivationCode in execute, under the key
			// ActivationActivity reads in onCreate.
			intent.putExtra(ActivationActivity.activationCodeExtra, (String) result.getValue());
			startActivity(intent);
			finish();
		}
		else
		{
			// On failure only the field is cleared; the screen stays for a new code.
			clearCodeField();
		}
	}


	@Override
	public void onPreExecute(final boolean showProgressBar)
	{
		progressScreen.setVisibility(View.VISIBLE);
	}


	@Override
	public ActivityListener getActivityListener()
	{
		return screenCallback;
	}


	/**
	 * Handles physical back button press.
	 */
	@Override
	public void onBackPressed()
	{
		// A pending fetch is dropped before back is handled, even when back only hides the
		// keyboard.
		handler.removeCallbacks(fetchRunnable);
		if (keyboardController.isKeyboardVisible())
		{
			keyboardController.hideKeyboard();
		}
		else
		{
			try
			{
				// Leaving this screen restarts FmcManager; a failed restart is only logged and
				// back still proceeds in finally.
				FmcManager.getFmcManager().restart();
			}
			catch (final FmcInternalException e)
			{
				AppLog.logError(logTag, e.getMessage(), e);
			}
			finally
			{
				super.onBackPressed();
			}
		}
	}


	/**
	 * Handles initialization of the activity and views thereof.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		title = getResources().getString(StringIds.getMdsTitle);
		subtitle = getResources().getString(StringIds.getMdsSubtitle);

		actionListener = this::submitIfValid;
		progressScreen = findViewById(ViewIds.getMdsProgress);
		codeEditText = findViewById(ViewIds.getMdsCodeInput);
		// Assigned once, so the posts in submitIfValid and screenCallback and the removals in
		// onBackPressed and onPause all refer to the same instance.
		fetchRunnable = this::startActivationCodeFetch;
		keyboardController = new KeyboardController(this);
		keyboardController.bindEditTexts(ViewIds.getMdsCodeInput);
		setupScreen();
	}


	@Override
	protected void onDestroy()
	{
		fetchTask = null;
		super.onDestroy();
	}


	@Override
	protected void onPause()
	{
		if (fetchTask != null)
		{
			fetchTask.cancel(true);
		}
		handler.removeCallbacks(fetchRunnable);
		super.onPause();
	}


	@Override
	public int getScreenId()
	{
		return ScreenIds.getMds;
	}

	/**
	 * Adds nothing to BackgroundTask; the activity serves as both owner and callback.
	 */
	private static class ActivationCodeFetchTask extends BackgroundTask
	{
		public ActivationCodeFetchTask(final GetMDSActivity activity, final BackgroundTask.TaskCallback callback)
		{
			super(activity, callback);
		}
	}
}
