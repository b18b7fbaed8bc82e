/*
 * A single-button screen that wipes the app's stored configuration and restarts at the home
 * screen. resetApplication deletes the app config file and the FmcManager configuration. It then
 * attaches the application context again, reloads the config store and saves a fresh config with
 * the touch ID option for after an update switched off. onClick runs the reset and opens home in a
 * new, cleared task.
 */
package com.ralvivia.freja.base.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ConfigStore;
import app.common.FmcConfig;
import app.common.ScreenIds;
import app.common.ViewIds;

public class ResetAppActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = ResetAppActivity.class.getSimpleName();

	private void resetApplication() throws FmcInternalException, FmcCodeException {
		ConfigStore.deleteConfigFile();

		FmcManager.deleteConfig();
		// Both stores are deleted first, and only then is the context set and the config reloaded.
		// The config written below therefore starts from the reloaded store.
		FmcManager.setContext(MTApp.getInstance());
		ConfigStore.ensureLoaded();

		FmcConfig newConfig = ConfigStore.getConfigForWrite();
		newConfig.setShowTouchIdOptionAfterUpdate(false);
		ConfigStore.saveConfig(newConfig);
	}

	@Override
	public void onClick(View v) {
		try {
			resetApplication();
			Intent intent = createHomeIntent();
			// NEW_TASK together with CLEAR_TASK removes the whole back stack, so no screen from
			// before the reset can be returned to.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			// Any exception, including one from a step partway through the reset, goes to
			// handleError and the screen stays open.
			handleError(e);
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreen();
		final Button button = findViewById(ViewIds.RESET_BUTTON);
		button.setOnClickListener(this);
	}

	@Override
	public int getScreenId() { return ScreenIds.SCREEN_RESET_APP; }
}
