/*
 * Shows an activation code and polls the server for the provisioning PIN policy, then moves on
 * with that policy under SetPinActivity's extra key. Polling is a Runnable posted on a main-thread
 * Handler, and each run starts a PinPolicyTask. A polling response reposts the Runnable after the
 * server's timeout, while a PIN policy ends the loop and finishes this screen. Polling starts on
 * each resume and stops on pause and back, so it runs only while the screen is in front. The
 * calling activity from the intent is passed on to the next screen.
 */
package com.ralvivia.freja.base.activities.provisioning;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;

import java.lang.ref.WeakReference;

import common.FormActivity;
import app.common.Result;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class ActivationActivity extends FormActivity
{
	private static final String logTag = ActivationActivity.class.getSimpleName();
	/**
	 * Extra keys are built from this class's package name; GetMDSActivity sets the code extra and
	 * SetPinActivity reads the caller extra.
	 */
	public static final String  activationCodeExtra = ActivationActivity.class.getPackage().getName() + ".provisioning.activation_code";
	private TextView            activationCodeView;
	public static final String  callingActivityExtra = ActivationActivity.class.getPackage().getName() + ".provisioning.activation_calling_activity";
	/**
	 * Created with the activity on the main thread, so posted Runnables and their task starts run
	 * there.
	 */
	private Handler             handler = new Handler();
	/**
	 * Replaced on every onResume; onPause, onBackPressed and the task all use the current
	 * instance, so removeCallbacks matches what was posted.
	 */
	private Runnable            pollRunnable;
	private PinPolicyTask       pollTask;


	/**
	 * Handles physical back button press.
	 */
	@Override
	public void onBackPressed()
	{
		handler.removeCallbacks(pollRunnable);
		super.onBackPressed();
	}


	/**
	 * Handles initialization of the activity and views thereof.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activationCodeView = findViewById(ViewIds.activationCode);
		// get the data from the intent
		final String activationCode = getIntent().getStringExtra(ActivationActivity.activationCodeExtra);
		activationCodeView.setText(activationCode);

		title = getResources().getString(StringIds.activationTitle);
		subtitle = getResources().getString(StringIds.activationSubtitle);

		// remember the callingActivity
		final String returnActivity = getIntent().getStringExtra(callingActivityExtra);
		// A missing or empty caller leaves flowNavigator's calling activity as it was.
		if ((returnActivity != null) && !returnActivity.isEmpty())
		{
			flowNavigator.setCallingActivity(returnActivity);
		}

		setupScreen();
	}


	@Override
	protected void onDestroy()
	{
		pollTask = null;
		super.onDestroy();
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		if (pollTask != null)
		{
			// cancel(true) may interrupt the running request; AsyncTask then skips onPostExecute,
			// so no further poll is posted.
			pollTask.cancel(true);
		}
		handler.removeCallbacks(pollRunnable);
	}


	/**
	 * Handles resuming of the activity.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// A fresh Runnable is posted at once, so polling restarts immediately each time the screen
		// returns.
		pollRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				pollTask = new PinPolicyTask(ActivationActivity.this);
				pollTask.execute();
			}
		};
		handler.post(pollRunnable);
	}


	@Override
	public int getScreenId()
	{
		return ScreenIds.activation;
	}

	private static class PinPolicyTask extends AsyncTask<Void, Void, Result>
	{
		/**
		 * Weak so a pending task does not keep a closed activity alive; both callbacks stop once
		 * it is cleared.
		 */
		private WeakReference<ActivationActivity> activityRef;


		public PinPolicyTask(final ActivationActivity activity)
		{
			activityRef = new WeakReference<ActivationActivity>(activity);
		}


		@Override
		protected Result doInBackground(final Void... args)
		{
			final ActivationActivity activity = activityRef.get();
			if (activity == null)
			{
				return null;
			}
			try
			{
				// The request returns either a polling response or a PIN policy; onPostExecute
				// tells them apart by type.
				return new Result(FmcManager.getFmcManager().getFmcWSHandler().getProvisioningPinPolicy());
			}
			catch (final Exception e)
			{
				activity.handleError(e);
				// A failed result ends polling, because onPostExecute posts nothing for it.
				return new Result(e);
			}
		}


		@Override
		protected void onPostExecute(final Result result)
		{
			super.onPostExecute(result);
			final ActivationActivity activity = activityRef.get();
			if (activity == null)
			{
				return;
			}
			if (!result.isFailed())
			{
				final Object responseObject = result.getValue();
				if (responseObject instanceof FmcPollingResponse)
				{
					final FmcPollingResponse pollingResponse = (FmcPollingResponse) responseObject;
					// The timeout is the postDelayed delay in milliseconds; a value of 3000 reruns
					// the Runnable three seconds later.
					activity.handler.postDelayed(activity.pollRunnable, pollingResponse.getTimeout());
				}
				else if (responseObject instanceof FmcPinPolicy)
				{
					final FmcPinPolicy pinPolicy = (FmcPinPolicy) responseObject;
					final Intent intent = activity.flowNavigator.createNextIntent();
					intent.putExtra(SetPinActivity.pinPolicyExtraKey, pinPolicy);
					// Passed forward so SetPinActivity can restore the caller in the same way this
					// screen did.
					intent.putExtra(ActivationActivity.callingActivityExtra, activity.flowNavigator.getCallingActivity());
					activity.launchIntent(intent);
					activity.finish();
				}
			}
		}
	}
}
