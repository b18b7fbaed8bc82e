package com.ralvivia.freja.base.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcConfiguration;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ConfigStore;
import app.common.FmcConfig;
import app.common.AppLog;

/**
 * The app's start, shown by nothing: without a token it opens provisioning (GetMDSActivity); with
 * one, the main screen of the default token's mode, EnterPinActivity offline and
 * WaitingForTransactionsActivity online. Extras it is given are handed on. After an update that
 * makes the fingerprint available, Settings is shown first, once.
 */
public class StartActivity extends Activity {
    private static final String TAG = StartActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MTApp.getAppState().setStarted(true);
        Intent intent = new Intent().setClassName(this, getClass().getPackage().getName() + rootScreen());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (offerFingerprint()) {
            // Settings shows the fingerprint option once after an update; its Back comes here again.
            intent = new Intent().setClassName(this, getClass().getPackage().getName() + ".settings.SettingsActivity")
                    .putExtra("sentFromNewFeature", true);
        }
        startActivity(intent);
        finish();
    }

    private boolean offerFingerprint() {
        try {
            FmcConfig config = ConfigStore.getConfigForWrite();
            if (config.isShowTouchIdOptionAfterUpdate() && !config.isUseTouchId()
                    && FmcManager.getFmcManager().getFmcConfiguration().existsDefaultToken()
                    && FmcManager.getFmcManager().getFmcTouchIdManager(this).isTouchIdAvailableOnDevice()) {
                config.setShowTouchIdOptionAfterUpdate(false);
                ConfigStore.saveConfig(config);
                return true;
            }
        } catch (FmcInternalException | FmcCodeException e) {
            AppLog.logError(TAG, "no configuration", e);
        }
        return false;
    }

    private String rootScreen() {
        try {
            FmcConfiguration configuration = FmcManager.getFmcManager().getFmcConfiguration();
            if (configuration.existsDefaultToken()) {
                return configuration.getDefaultToken().getUsage() == FmcTokenUsageEnum.ONLINE
                        ? ".transactions.WaitingForTransactionsActivity" : ".offline.EnterPinActivity";
            }
        } catch (FmcInternalException | FmcCodeException e) {
            AppLog.logError(TAG, "no configuration", e);
        }
        return ".provisioning.GetMDSActivity";
    }
}
