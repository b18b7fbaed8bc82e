/*
 * Lets the user choose and confirm a new PIN within the server's PIN policy, verifies provisioning
 * with the server, and can store the PIN for touch ID before moving on. The PIN bytes live in
 * pinBytes, which submitPin sets and which the background execute, OfflineFallbackTask and the
 * touch-ID setPin call all read. The order is: submitPin validates, VerifyProvisioningTask runs
 * execute, and onPostExecute starts OfflineFallbackTask on success. The TransactionCallback method
 * onTransactionFinished then asks touch ID to store the PIN or completes setup directly. Each
 * touch-ID callback ends in completeSetup, which saves whether touch ID is in use.
 */
package com.ralvivia.freja.base.activities.provisioning;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.PinEditText;
import com.ralvivia.freja.base.customviews.WittyProgressScreen;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

import app.common.AlertFactory;
import app.common.BackgroundTask;
import app.common.ByteWiper;
import app.common.ConfigStore;
import app.common.DialogBuilder;
import common.FormActivity;
import app.common.OfflineFallbackTask;
import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.TransactionCallback;
import app.common.ViewIds;

public class SetPinActivity extends FormActivity implements TransactionCallback, BackgroundTask.TaskCallback<Void>
{
	private PinEditText         pinEditText;
	private PinEditText         confirmPinEditText;
	/**
	 * ActivationActivity puts the serialized policy under this key.
	 */
	protected static final String pinPolicyExtraKey = MTApp.getInstance().getPackageName() + ".FmcPinPolicy";
	private VerifyProvisioningTask verifyTask;
	private WittyProgressScreen    progressScreen;
	/**
	 * The raw PIN held from submit until setup ends; onCancel and onTransactionFinished wipe it.
	 */
	private byte[]                 pinBytes;
	/**
	 * Read from the intent in onCreate; its min and max bound the PIN length in validatePins.
	 */
	private FmcPinPolicy           pinPolicy;
	private AlertFactory alertBuilder = new AlertFactory();


	private void onTouchIdFailed(final int errorCode, final String errorMessage)
	{
		// A touch-ID error still finishes setup, with touch ID turned off.
		completeSetup(false);
	}


	private void onTouchIdPinSet(final byte[] pin)
	{
		// Success records touch ID as in use and moves on.
		completeSetup(true);
	}


	private void completeSetup(final boolean useTouchId)
	{
		try
		{
			// The setting is saved before the next screen starts; if saving throws, this screen
			// stays and handleError runs.
			ConfigStore.setUseTouchId(useTouchId);
			launchIntent(flowNavigator.createNextIntent());
			finish();
		}
		catch (FmcInternalException e)
		{
			handleError(e);
		}
	}


	private void onTouchIdCancelled()
	{
		completeSetup(false);
	}


	/**
	 * Handles submit button click.
	 */
	private void submitPin()
	{
		boolean pinConfirmed = validatePins();
		pinBytes = pinEditText.getPinBytes();
		if (pinConfirmed)
		{
			// Provision PIN with server
			verifyTask = new VerifyProvisioningTask(this, this);
			// The task's execute runs in the background and reads the pinBytes set above.
			verifyTask.execute();
		}
	}


	private void clearPinFields()
	{
		pinEditText.clearPin();
		confirmPinEditText.clearPin();
	}


	private boolean validatePins()
	{
		// -1 means no error was found; any id set below marks the PINs invalid.
		int errorMessageId = -1;
		boolean pinsValid = true;
		// The pin field is empty.
		if (pinEditText.length() == 0)
		{
			errorMessageId = StringIds.newPinEmpty;
		}
		else if(confirmPinEditText.length() == 0)
		{
			errorMessageId = StringIds.confirmPinEmpty;
		}
		else if (!(pinEditText.length() >= pinPolicy.getMin()
		        && pinEditText.length() <= pinPolicy.getMax()))
		{
			// The length of the PIN is outside the accepted range.
			clearPinFields();
			// With min 4 and max 8, the range message gets 4 and 8; when min and max are both 6,
			// the exact-length message with 6 replaces it.
			String errorMessage = getResources().getString(StringIds.pinLengthRange, pinPolicy.getMin(), pinPolicy.getMax());
			if (pinPolicy.getMin() == pinPolicy.getMax())
			{
				errorMessage = getResources().getString(StringIds.pinLengthExact, pinPolicy.getMin());
			}
			DialogBuilder.showDialog(
			        	this,
			            StringIds.errorTitle,
						errorMessage,
						-1,
						null,
						StringIds.ok,
						DialogBuilder.dismissListener,
						-1,
						null);
			// This branch shows its own dialog and returns at once, because its message is a
			// formatted string rather than an id.
			return false;
		}
		else
		{
			if (!pinEditText.samePin(confirmPinEditText))
			{
				// The pin entries does not match.
				errorMessageId = StringIds.pinMismatch;
			}
		}
		if (errorMessageId != -1)
		{
			pinsValid = false;
		}
		if (!pinsValid)
		{
			// Any invalid entry clears both fields, so both must be typed again.
			clearPinFields();
			DialogBuilder.showDialog(
					this,
					StringIds.errorTitle,
					errorMessageId,
					-1,
					null,
					StringIds.ok,
					DialogBuilder.dismissListener,
					-1,
					null);
		}
		return pinsValid;
	}


	@Override
	public Result execute(final boolean showResultOnFinish, final Void ignore) throws FmcCodeException, FmcInternalException
	{
		// Sends the raw PIN bytes; exceptions propagate out of execute to BackgroundTask.
		FmcManager.getFmcManager().getFmcWSHandler().verifyProvisioning(pinBytes);
		// The value is only a marker; onPostExecute checks nothing but isFailed.
		return new Result("OK");
	}


	@Override
	public void onCancel()
	{
		clearPinFields();
		// A cancelled verification clears the typed PINs and wipes the held bytes.
		ByteWiper.wipe(pinBytes);
	}


	@Override
	public void onProgress()
	{
		progressScreen.showNextMessage();
	}


	@Override
	public void onTransactionFinished(final boolean showResultOnFinish)
	{
		clearPinFields();
		progressScreen.setVisibility(View.GONE);
		try
		{
			// Storing the PIN for touch ID is tried only on API 23 or later on a device that
			// supports it; otherwise setup completes with touch ID off.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				FmcTouchIdManager manager = FmcManager.getFmcManager().getFmcTouchIdManager(this);
				if (manager.isTouchIdAvailableOnDevice())
				{
					manager.setAlertView(alertBuilder.createAlertView(this, StringIds.touchIdSetPinAlert));
					// Each of the three callbacks below ends in completeSetup.
					manager.setPin(
					        pinBytes,
					        this::onTouchIdPinSet,
					        this::onTouchIdFailed,
					        new SpannableString(getResources().getString(StringIds.touchIdSetPinPrompt)),
					        this::onTouchIdCancelled);
					// Setup then completes from one of the touch-ID callbacks instead of here.
					return;
				}
			}
			completeSetup(false);
		}
		catch (FmcInternalException e)
		{
			handleError(e);
		}
		finally
		{
			ByteWiper.wipe(pinBytes);
		}
	}


	@Override
	public void onPostExecute(Result result, boolean showResultOnFinish)
	{
		if (!result.isFailed())
		{
			// On success the progress screen stays visible. onTransactionFinished hides it.
			new OfflineFallbackTask(this, this, pinBytes, showResultOnFinish).start();
		}
		else
		{
			// Failure hides the progress screen and leaves this screen for another try.
			progressScreen.setVisibility(View.GONE);
		}
	}


	@Override
	public void onPreExecute(boolean showProgressBar)
	{
		progressScreen.setVisibility(View.VISIBLE);
	}


	/**
	 * Handles physical back button press.
	 */
	@Override
	public void onBackPressed()
	{
		// The fields are cleared on every back press, even when back only hides the keyboard.
		clearPinFields();
		if (keyboardController.isKeyboardVisible())
		{
			keyboardController.hideKeyboard();
		}
		else
		{
			super.onBackPressed();
		}
	}


	/**
	 * Handles initialization of the activity and views thereof.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		title = getResources().getString(StringIds.setPinTitle);
		subtitle = getResources().getString(StringIds.setPinSubtitle);

		pinEditText = findViewById(ViewIds.newPinInput);
		confirmPinEditText = findViewById(ViewIds.confirmPinInput);
		pinPolicy = (FmcPinPolicy) getIntent().getSerializableExtra(SetPinActivity.pinPolicyExtraKey);
		progressScreen = findViewById(ViewIds.setPinProgress);
		actionListener = this::submitPin;
		keyboardController = new KeyboardController(this);
		keyboardController.bindEditTexts(ViewIds.newPinInput, ViewIds.confirmPinInput);
		// remember the callingActivity
		final String returnActivity = getIntent().getStringExtra(ActivationActivity.callingActivityExtra);
		// A missing or empty caller leaves flowNavigator's calling activity as it was.
		if (returnActivity != null && !returnActivity.isEmpty())
		{
			flowNavigator.setCallingActivity(returnActivity);
		}
		setupScreen();
	}


	@Override
	protected void onDestroy()
	{
		verifyTask = null;
		super.onDestroy();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// Typed PINs are cleared on every pause, and a running verification is cancelled.
		clearPinFields();
		if (verifyTask != null)
		{
			verifyTask.cancel(true);
		}
	}


	@Override
	public int getScreenId()
	{
		return ScreenIds.setPin;
	}

	/**
	 * A plain BackgroundTask with the activity as both owner and callback.
	 */
	private static class VerifyProvisioningTask extends BackgroundTask
	{
		public VerifyProvisioningTask(SetPinActivity activity, BackgroundTask.TaskCallback callback)
		{
			super(activity, callback);
		}
	}
}
