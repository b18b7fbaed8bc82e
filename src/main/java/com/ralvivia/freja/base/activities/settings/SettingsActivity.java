/*
 * Shows the settings menu, whose rows open the about, change PIN, reset PIN, token mode, developer
 * options and reset app screens. The reset PIN row is visible only when a boolean resource allows
 * it and the server reports reset support. On each resume the rows and the fingerprint switch are
 * disabled and re-enabled only when a default token exists, and the switch is enabled only if the
 * device has touch ID. The switch state is loaded from the stored touch ID flag. Turning the
 * switch on hands over to another activity, and turning it off deletes the stored PIN and clears
 * the flag.
 */
package com.ralvivia.freja.base.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcConfiguration;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;

import app.common.BoolIds;
import app.common.ConfigStore;
import app.common.FmcConfig;
import app.common.ScreenIds;
import app.common.ViewIds;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private TextView changePinItem;
	private TextView tokenModeItem;
	private TextView resetPinItem;
	private TextView resetAppItem;
	private TextView fingerprintRow;
	private Switch fingerprintSwitch;

	private FmcTouchIdManager touchIdManager;
	private FmcConfig userSettings;
	private FmcConfiguration configuration;

	/**
	 * Turning the switch on resets it to off without firing this listener and opens
	 * EnableFingerprintActivity. The switch shows the stored flag again on the next resume.
	 * Turning it off deletes the touch ID PIN and stores false.
	 */
	private CompoundButton.OnCheckedChangeListener fingerprintListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				setFingerprintSwitchChecked(false);
				startActivity(new Intent(SettingsActivity.this, EnableFingerprintActivity.class));
			} else {
				touchIdManager.deletePin();
				try {
					ConfigStore.setUseTouchId(false);
				} catch (FmcInternalException e) {
					handleError(e);
				}
			}
		}
	};

	private void setViewsEnabled(boolean enabled, TextView... views) {
		// A null or empty list is a no-op.
		if (views == null || views.length == 0)
			return;

		for (TextView view : views) {
			view.setEnabled(enabled);
		}
	}

	private void disableViews(TextView... views) {
		setViewsEnabled(false, views);
	}

	private void enableViews(TextView... views) {
		setViewsEnabled(true, views);
	}

	/**
	 * Registers this activity as the click handler, so the view's id must be one handled in
	 * onClick for a tap to do anything.
	 */
	private TextView findClickableView(int id) {
		TextView view = findViewById(id);
		view.setOnClickListener(this);
		return view;
	}

	private void setFingerprintSwitchChecked(boolean checked) {
		// The listener is detached while setting the state, so programmatic changes do not start
		// enrolment or delete the PIN.
		fingerprintSwitch.setOnCheckedChangeListener(null);
		fingerprintSwitch.setChecked(checked);
		fingerprintSwitch.setOnCheckedChangeListener(fingerprintListener);
	}

	private void showDeveloperOption() {
		boolean showDeveloperItem = getResources().getBoolean(BoolIds.SHOW_DEVELOPER_OPTIONS);

		if (!showDeveloperItem) {
			return;
		}

		// The developer item is shown only while no default token exists, and only when the
		// resource flag is on.
		if (!hasDefaultToken()) {
			findClickableView(ViewIds.DEVELOPER_OPTIONS_ITEM).setVisibility(View.VISIBLE);
		}
	}

	private void enableFingerprintOptions() {
		fingerprintRow.setEnabled(true);
		fingerprintSwitch.setEnabled(true);
		setFingerprintSwitchChecked(userSettings.isUseTouchId());
	}

	private boolean hasDefaultToken() {
		return configuration.existsDefaultToken();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreen();
		findClickableView(ViewIds.ABOUT_ITEM);
		changePinItem = findClickableView(ViewIds.CHANGE_PIN_ITEM);
		resetPinItem = findClickableView(ViewIds.RESET_PIN_ITEM);
		tokenModeItem = findClickableView(ViewIds.TOKEN_MODE_ITEM);
		resetAppItem = findClickableView(ViewIds.RESET_APP_ITEM);
		fingerprintRow = findClickableView(ViewIds.FINGERPRINT_ROW);
		fingerprintSwitch = findViewById(ViewIds.FINGERPRINT_SWITCH);

		try {
			// Short-circuits, so the server is asked about reset support only when the resource
			// allows the row.
			boolean showResetPin = getResources().getBoolean(BoolIds.SHOW_RESET_PIN)
					&& FmcManager.getFmcManager().getFmcWSHandler().checkAvailableFunctionalities()
							.isSupportedResetPin();
			resetPinItem.setVisibility(showResetPin ? View.VISIBLE : View.GONE);
		} catch (FmcInternalException e) {
			handleError(e);
		}

		try {
			// If any of these throws, later fields stay null; onResume checks touchIdManager for
			// null before using it.
			userSettings = ConfigStore.getConfig();
			configuration = FmcManager.getFmcManager().getFmcConfiguration();
			touchIdManager = FmcManager.getFmcManager().getFmcTouchIdManager(this);
			showDeveloperOption();
		} catch (FmcInternalException | FmcCodeException e) {
			handleError(e);
		}
	}

	@Override
	public void onNavigateBack() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Goes to the navigator's previous screen if it has one. Without one, goes home only when
		// opened with the sentFromNewFeature extra. The activity always finishes.
		Intent intent = flowNavigator != null ? flowNavigator.createReturnIntent() : null;

		if (intent != null) {

			startActivity(intent);

		} else {

			boolean sentFromNewFeature = getIntent().getBooleanExtra("sentFromNewFeature", false);
			if (sentFromNewFeature) {
				startActivity(createHomeIntent());
			}

		}

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			userSettings = ConfigStore.getConfig();
		} catch (FmcInternalException e) {
			handleError(e);
		}

		// The fingerprint switch is a Switch, which is a TextView, so it can go in the same list.
		// All rows are disabled first, and then only the token-dependent ones are re-enabled.
		disableViews(changePinItem, tokenModeItem, resetPinItem, resetAppItem, fingerprintRow, fingerprintSwitch);
		if (hasDefaultToken()) {
			enableViews(changePinItem, tokenModeItem, resetPinItem, resetAppItem);
			// Example: with a default token but no touch ID on the device, the PIN, token and
			// reset rows are enabled while the fingerprint row and switch stay disabled.
			boolean supportsTouchId = touchIdManager != null && touchIdManager.isTouchIdAvailableOnDevice();
			if (supportsTouchId) {
				enableFingerprintOptions();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Ids without a branch, such as the fingerprint row's, leave intentClass null, so no
		// screen is started.
		Class<?> intentClass = null;
		final int id = v.getId();
		if (id == ViewIds.ABOUT_ITEM) {
			intentClass = AboutActivity.class;
		} else if (id == ViewIds.CHANGE_PIN_ITEM) {
			intentClass = ChangePinAcivity.class;
		} else if (id == ViewIds.RESET_PIN_ITEM) {
			intentClass = ResetPinAcivity.class;
		} else if (id == ViewIds.TOKEN_MODE_ITEM) {
			intentClass = TokenModeActivity.class;
		} else if (id == ViewIds.DEVELOPER_OPTIONS_ITEM) {
			intentClass = DeveloperOptionsActivity.class;
		} else if (id == ViewIds.RESET_APP_ITEM) {
			intentClass = ResetAppActivity.class;
		}

		if (intentClass != null) {
			startActivity(new Intent(this, intentClass));
		}

	}

	@Override
	public int getScreenId() {
		return ScreenIds.SETTINGS_SCREEN;
	}
}
