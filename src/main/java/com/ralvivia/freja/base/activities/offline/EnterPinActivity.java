/*
 * Turns the user's PIN into an offline one-time code and opens the screen that shows it. The PIN
 * is either typed into the PIN field and submitted through the keyboard action, or delivered by
 * the touch-ID manager. Both paths call generateOtp, which works on a copy of the PIN bytes, and
 * then openOtpScreen. Each caller wipes its own array afterwards. onCreate picks the starting
 * state: prompt for touch ID, focus the PIN field, or, on a return from the code screen, bind the
 * keyboard without focus. The online-mode button switches token usage and opens the transaction
 * waiting screen.
 */
package com.ralvivia.freja.base.activities.offline;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.base.customviews.PinEditText;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;

import app.common.AlertFactory;
import app.common.ByteWiper;
import app.common.ConfigStore;
import app.common.DialogBuilder;
import app.common.FmcConfig;
import common.FormActivity;
import app.common.AppLog;
import app.common.MessageDialogBuilder;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class EnterPinActivity extends FormActivity
{
	private static final String                              logTag       = EnterPinActivity.class.getSimpleName();
	/**
	 * Set in onCreate and left null if an FmcManager call there throws, which is why onResume
	 * checks it for null.
	 */
	private FmcTouchIdManager                                touchIdManager;
	private FmcConfig                                        userSettings;
	private AlertFactory                                     alertBuilder = new AlertFactory();
	private ImageButton                                      touchIdButton;
	private PinEditText                                      pinField;


	private String generateOtp(final byte[] pin)
	{
		// The code is made from a copy, and finally wipes that copy on success and on
		// FmcInternalException alike.
		final byte[] pinCopy = ByteWiper.copyOf(pin);
		try
		{
			return FmcManager.getFmcManager().generateOTPValue(pinCopy);
		}
		catch (final FmcInternalException e)
		{
			handleError(e);
		}
		finally
		{
			ByteWiper.wipe(pinCopy);
		}
		// Reached only after handleError has run for the exception.
		return null;
	}


	private void showPinErrorDialog(final Context context, final int errorCode, final String errorMessage)
	{
		// Hiding the button steers the retry through the PIN field; onResume shows it again when
		// touch ID is available and enabled.
		touchIdButton.setVisibility(View.INVISIBLE);
		// The dialog's positive button calls retryPinEntry, which binds and focuses the PIN field
		// again.
		new MessageDialogBuilder(context).setPositiveListener(this::retryPinEntry).show();
	}


	private void retryPinEntry(final View view)
	{
		focusPinField(keyboardController);
	}


	private void focusPinField(final KeyboardController controller)
	{
		// startTouchIdPrompt made the field unfocusable, so it is rebound to the keyboard and the
		// three calls below undo that before focus is requested.
		controller.bindEditTexts(ViewIds.enterPinInput);
		pinField.setFocusableInTouchMode(true);
		pinField.setFocusable(true);
		pinField.requestFocus();
	}


	private void openOtpScreen(final String otp)
	{
		// Null only after generateOtp has shown the error: there is no code to show.
		if (otp == null)
		{
			return;
		}
		// The code goes under ShowOTPActivity.otpExtraKey, which ShowOTPActivity reads in
		// onCreate. finish drops this screen, so back from the code screen comes here through a
		// fresh return intent.
		Intent intent = flowNavigator.createNextIntent();
		intent.putExtra(ShowOTPActivity.otpExtraKey, otp);
		startActivity(intent);
		finish();
	}


	private void onOnlineSelected(final View view)
	{
		setTokenUsage(FmcTokenUsageEnum.ONLINE);
		final Intent intent = new Intent(this, WaitingForTransactionsActivity.class);
		// Together with overridePendingTransition(0, 0) below, the switch to the online screen
		// runs without a transition animation.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		// override animation
		overridePendingTransition(0, 0);
		// finish current activity
		finish();
	}


	private void displayOtp(final byte[] pin)
	{
		// Success path of the touch-ID prompt: the PIN array handed over by the manager is wiped
		// once the code screen has opened or the error has been handled.
		openOtpScreen(generateOtp(pin));
		ByteWiper.wipe(pin);
	}


	private void onTouchIdButtonClick(final View view)
	{
		startTouchIdPrompt();
	}


	private KeyboardController createKeyboardController()
	{
		final KeyboardController keyboardController = new KeyboardController(this);
		// Besides building the controller, this sets the inherited actionListener to submitPin;
		// the controller is bound to a field later in onCreate.
		actionListener = this::submitPin;
		return keyboardController;
	}


	@TargetApi(Build.VERSION_CODES.M)
	private void startTouchIdPrompt()
	{
		// The PIN field is made unfocusable while the prompt is up; focusPinField restores it on
		// fallback or after an error dialog.
		touchIdManager.setAlertView(alertBuilder.createAlertView(this, StringIds.touchIdGetPinAlert));
		pinField.setFocusableInTouchMode(false);
		pinField.setFocusable(false);
		try
		{
			// Success passes the PIN bytes to displayOtp, an error goes to showPinErrorDialog, and
			// the last callback, onTouchIdFallback, refocuses the PIN field.
			touchIdManager.getPin(
			        this::displayOtp,
			        (errorCode, errorMessage) -> showPinErrorDialog(this, errorCode, errorMessage),
			        new SpannableString(getResources().getString(StringIds.touchIdGetPinPrompt)),
			        this::onTouchIdFallback);
		}
		catch (final FmcInternalException e)
		{
			handleError(e);
		}
	}


	private void setupButtons()
	{
		LinearLayout buttonLayout = findViewById(ViewIds.tokenModeButtons);
		// With animation off, the whole offline and online toggle is hidden, so this screen has no
		// way to switch to online mode.
		if (isAnimationEnabled())
		{
			// Offline is marked as the current mode; only the online button gets a listener.
			buttonLayout.findViewById(ViewIds.offlineModeButton).setSelected(true);
			buttonLayout.findViewById(ViewIds.onlineModeButton).setOnClickListener((view) ->
			{
				onOnlineSelected(view);
			});
		}
		else
		{
			buttonLayout.setVisibility(View.GONE);
		}
	}


	private boolean isReturnFromShowOtp()
	{
		// ShowOTPActivity.onBackPressed sets this on its return intent; every other launch reads
		// false.
		return getIntent().getBooleanExtra("returnFromShowOTPActivity", false);
	}


	private void submitPin()
	{
		// An empty field shows a dialog and generates no code.
		if (pinField.length() == 0)
		{
			DialogBuilder.showDialog(
			        this,
			        StringIds.errorTitle,
			        StringIds.enterPinEmpty,
			        -1,
			        null,
			        StringIds.ok,
			        DialogBuilder.dismissListener);
		}
		else
		{
			// Declared outside try so finally can wipe the bytes after the code screen opens or
			// the error is handled.
			byte[] pin = null;
			try
			{
				pin = pinField.getPinBytes();
				openOtpScreen(generateOtp(pin));
			}
			finally
			{
				ByteWiper.wipe(pin);
			}
		}
	}


	private void onTouchIdFallback()
	{
		focusPinField(keyboardController);
	}


	/**
	 * Handles physical back button press.
	 */
	@Override
	public void onBackPressed()
	{
		// The first back press only hides the keyboard; FmcManager is restarted only when the
		// keyboard is already hidden.
		if (keyboardController.isKeyboardVisible())
		{
			keyboardController.hideKeyboard();
		}
		else
		{
			try
			{
				FmcManager.getFmcManager().restart();
			}
			catch (final FmcInternalException e)
			{
				// A failed restart is only logged; finally still runs the normal back navigation.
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
		title = getResources().getString(StringIds.enterPinTitle);
		subtitle = getResources().getString(StringIds.enterPinSubtitle);
		pinField = findViewById(ViewIds.enterPinInput);
		touchIdButton = findViewById(ViewIds.touchIdButton);
		touchIdButton.setOnClickListener((view) ->
		{
			onTouchIdButtonClick(view);
		});
		setupButtons();
		keyboardController = createKeyboardController();
		try
		{
			userSettings = ConfigStore.getConfig();
			touchIdManager = FmcManager.getFmcManager().getFmcTouchIdManager(this);
			// Touch ID is prompted only if the device supports it, the user enabled it, and this
			// is not a return from the code screen, so going back does not prompt again at once.
			if (touchIdManager.isTouchIdAvailableOnDevice()
			        && userSettings.isUseTouchId()
			        && !isReturnFromShowOtp())
			{
				touchIdButton.setVisibility(View.VISIBLE);
				startTouchIdPrompt();
			}
			else if (!isReturnFromShowOtp())
			{
				focusPinField(keyboardController);
				touchIdButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				// On a return from the code screen the keyboard is bound but the field gets no
				// focus; onResume also makes it unfocusable.
				keyboardController.bindEditTexts(ViewIds.enterPinInput);
			}
		}
		catch (final FmcInternalException e)
		{
			handleError(e);
		}
	}


	@Override
	public void onPause()
	{
		// The typed PIN is cleared whenever the screen leaves the foreground.
		pinField.clearPin();
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		try
		{
			// Reloaded on every resume so the button follows the current touch-ID setting.
			userSettings = ConfigStore.getConfig();
		}
		catch (final FmcInternalException e)
		{
			handleError(e);
		}
		if (touchIdManager != null
		        && touchIdManager.isTouchIdAvailableOnDevice()
		        && userSettings.isUseTouchId())
		{
			touchIdButton.setVisibility(View.VISIBLE);
		}
		else
		{
			touchIdButton.setVisibility(View.INVISIBLE);
		}

		if (isReturnFromShowOtp())
		{
			pinField.setFocusableInTouchMode(false);
			pinField.setFocusable(false);
		}
	}


	@Override
	public int getScreenId()
	{
		return ScreenIds.enterPin;
	}
}
