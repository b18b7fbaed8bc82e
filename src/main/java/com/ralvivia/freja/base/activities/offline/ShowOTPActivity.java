/*
 * Shows an offline one-time code taken from the intent, formatted into digit groups, with a
 * countdown bar that runs for the offline token's time increment. Tapping the code copies it to
 * the clipboard and plays the icon transition. The countdown stops on pause and on back. On
 * resume, an expired bar is handled as a back press; otherwise the count resumes. Back starts the
 * flow's return intent, marked so EnterPinActivity neither prompts for touch ID nor focuses the
 * PIN field.
 */
package com.ralvivia.freja.base.activities.offline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.customviews.AnimatedImageView;
import com.ralvivia.freja.base.customviews.LeakingProgressBar;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcConfiguration;
import com.ralvivia.freja.mobile.core.configuration.FmcToken;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ByteWiper;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class ShowOTPActivity extends BaseActivity implements LeakingProgressBar.ProgressListener
{
	private TextView                  otpTextView;
	private AnimatedImageView         animatedIcon;
	private TextView                  labelTextView;
	private TextView                  countdownTextView;
	private LeakingProgressBar        progressBar;
	/**
	 * Loaded in onCreate; getOfflineToken reads it, so it must be set before the countdown starts.
	 */
	protected FmcConfiguration        configuration;
	/**
	 * Built from the app's package name; EnterPinActivity puts the code under this key.
	 */
	protected static final String     otpExtraKey = MTApp.getInstance().getPackageName() + ".otp";
	private static final String       logTag      = ShowOTPActivity.class.getSimpleName();


	private void copyOtpToClipboard(final View view)
	{
		ByteWiper.copyToClipboard(getApplicationContext(), otpTextView.getText().toString());
		animatedIcon.startTransition(otpTextView, labelTextView);
	}


	/**
	 * Overridable together with getOfflineToken, so a subclass can read its code and token from
	 * elsewhere.
	 */
	protected String getOtpExtraKey()
	{
		return otpExtraKey;
	}


	protected FmcToken getOfflineToken()
	{
		return configuration.getOfflineToken();
	}


	@Override
	public void onProgressChanged(final int secondsLeft)
	{
		// Called by the progress bar through the listener set in onCreate; the string resource
		// supplies the format for secondsLeft.
		countdownTextView.setText(String.format(getResources().getString(StringIds.otpTimeLeft), secondsLeft));
	}


	/**
	 * Handles physical back button press.
	 */
	@Override
	public void onBackPressed()
	{
		progressBar.stopCountdown();
		if (flowNavigator != null)
		{
			final Intent intent = flowNavigator.createReturnIntent();
			if (intent != null)
			{
				// EnterPinActivity reads this flag and skips the touch-ID prompt and PIN focus.
				intent.putExtra("returnFromShowOTPActivity", true);
				startActivity(intent);
			}
		}
		// The screen closes even when there is no navigator or no return intent.
		finish();
	}


	@Override
	protected void onCreate(final Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		setupScreen();
		otpTextView = findViewById(ViewIds.otpValue);
		animatedIcon = findViewById(ViewIds.animatedIcon);
		labelTextView = findViewById(ViewIds.otpLabel);
		countdownTextView = findViewById(ViewIds.otpCountdown);
		otpTextView.setText(ByteWiper.formatGroupedDigits(getIntent().getStringExtra(getOtpExtraKey())));
		otpTextView.setOnClickListener((view) ->
		{
			copyOtpToClipboard(view);
		});
		progressBar = findViewById(ViewIds.otpProgressBar);
		progressBar.setListener(this);
		try
		{
			configuration = FmcManager.getFmcManager().getFmcConfiguration();
			// If either FmcManager call throws, handleError runs and the countdown never starts.
			progressBar.startCountdown(getOfflineToken().getTimeIncrement());
		}
		catch (final FmcInternalException | FmcCodeException e)
		{
			handleError(e);
		}
	}


	@Override
	protected void onPause()
	{
		progressBar.stopCountdown();
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		if (progressBar.isExpired())
		{
			// An expired code is handled like a press of back: the countdown stops and the flow
			// returns to the PIN screen.
			onBackPressed();
		}
		else
		{
			// Counts on from where onPause stopped the countdown.
			progressBar.resumeCountdown();
		}
	}


	@Override
	public int getScreenId()
	{
		return ScreenIds.showOtp;
	}
}
