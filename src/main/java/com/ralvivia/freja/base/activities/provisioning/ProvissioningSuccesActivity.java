/*
 * Shows the provisioning success animation and then moves on when the user taps done, presses
 * back, or five seconds pass after a resume. Each path calls finishWithResult, which passes the
 * success drawable id as the previous type. When the app state is not started, the next screen
 * also opens as a new task with the old stack cleared.
 */
package com.ralvivia.freja.base.activities.provisioning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.activities.transactions.TransactionNotificationActivity;
import com.ralvivia.freja.base.customviews.AnimatedImageView;

import app.common.DrawableIds;
import app.common.ScreenIds;
import app.common.ViewIds;

public class ProvissioningSuccesActivity extends BaseActivity
{
	private Handler  handler      = new Handler();
	private Runnable redirectRunnable;
	/**
	 * Sent as the previous type to the next screen; no code here changes it.
	 */
	private int      resultType   = DrawableIds.provisioningSuccess;


	private void onDoneClicked(final View view)
	{
		finishWithResult();
	}


	private void finishWithResult()
	{
		final Intent intent = createNextIntent();
		intent.putExtra(TransactionNotificationActivity.EXTRA_PREVIOUS_TYPE, resultType);
		if (!MTApp.getAppState().isStarted())
		{
			// If the app state is not started, the next screen becomes the root of a fresh task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		launchIntent(intent);
		finish();
	}


	private void onAutoRedirect()
	{
		finishWithResult();
	}


	@Override
	public void onBackPressed()
	{
		// The timer is removed first so the automatic redirect cannot fire after back has already
		// moved on.
		handler.removeCallbacks(redirectRunnable);
		finishWithResult();
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Button doneButton = findViewById(ViewIds.provisioningDoneButton);
		doneButton.setOnClickListener((view) ->
		{
			onDoneClicked(view);
		});
		redirectRunnable = this::onAutoRedirect;
		final AnimatedImageView animatedImageView = this.findViewById(ViewIds.animatedIcon);
		animatedImageView.startAnimation(true, isAnimationEnabled());
	}


	@Override
	protected void onPause()
	{
		// Stopped while paused; onResume starts a full new delay.
		handler.removeCallbacks(redirectRunnable);
		super.onPause();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// The delay is 5000 ms, so the screen stays five seconds per resume before moving on.
		handler.postDelayed(redirectRunnable, 5000);
	}


	@Override
	public int getScreenId()
	{
		return ScreenIds.provisioningSuccess;
	}
}
