/*
 * Shows the serial number, OCRA suite and ICV of the device's default token. It loads the
 * configuration once in onCreate and picks the online or offline token by the default token's
 * usage. The shown token is marked active, with the current UTC time and an active status, only
 * when it equals the offline token. Without a default token, or when the configuration throws, the
 * views keep their layout contents.
 */
package com.ralvivia.freja.base.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcConfiguration;
import com.ralvivia.freja.mobile.core.configuration.FmcToken;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class TokenModeActivity extends BaseActivity {

    private TextView serialNumberView;
    private TextView ocraSuiteView;
    private TextView icvView;
    private TextView activeMarkView;
    private TextView timeView;
    private TextView statusView;

    private FmcToken onlineToken;
    private FmcToken offlineToken;
    private FmcConfiguration configuration;

    private void showToken(FmcToken token) {
        serialNumberView.setText(token.getSerialNumber());
        ocraSuiteView.setText(token.getOcraSuite());
        icvView.setText(token.getIcv());

        // Compared with equals against the offline token, so a default token with ONLINE usage
        // shows the online token marked inactive.
        final boolean isActive = token.equals(offlineToken);

        activeMarkView.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
        // The time is when the screen is shown, not a value stored on the token; an inactive token
        // shows an empty time.
        timeView.setText(isActive ? currentTimestamp() : "");
        statusView.setText(getResources().getString(isActive ? StringIds.STATUS_ACTIVE : StringIds.STATUS_INACTIVE));
    }

    private String currentTimestamp() {
        // A new formatter is built on each call, with 24-hour time, year-month-day order and the
        // UTC zone set, so the text does not depend on the device's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    private void bindViews() {
        serialNumberView = findViewById(ViewIds.SERIAL_NUMBER);
        ocraSuiteView = findViewById(ViewIds.OCRA_SUITE);
        icvView = findViewById(ViewIds.ICV);
        activeMarkView = findViewById(ViewIds.ACTIVE_MARK);
        timeView = findViewById(ViewIds.TIME);
        statusView = findViewById(ViewIds.STATUS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupScreen();
        bindViews();
        try {
            configuration = FmcManager.getFmcManager().getFmcConfiguration();
            boolean hasDefaultToken = configuration.existsDefaultToken();

            if (hasDefaultToken) {
                offlineToken = configuration.getOfflineToken();
                onlineToken = configuration.getOnlineToken();

                final FmcToken defaultToken = configuration.getDefaultToken();
                // Usage ONLINE selects onlineToken; any other usage selects offlineToken.
                final boolean defaultIsOnline = defaultToken.getUsage() == FmcTokenUsageEnum.ONLINE;

                showToken(defaultIsOnline ? onlineToken : offlineToken);

            }
        } catch (FmcInternalException | FmcCodeException e) {
            handleError(e);
        }
    }

    @Override
    public int getScreenId() {
        return ScreenIds.TOKEN_MODE_SCREEN;
    }
}
