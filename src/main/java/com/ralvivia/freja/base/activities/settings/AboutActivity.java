package com.ralvivia.freja.base.activities.settings;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.BaseActivity;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.util.Calendar;

import app.common.ClipboardHelper;
import app.common.ConfigStore;
import app.common.FmcConfig;
import app.common.AppLog;
import app.common.ScreenIds;
import app.common.StringIds;
import app.common.ViewIds;

public class AboutActivity extends BaseActivity {

    private static final String LOG_TAG = AboutActivity.class.getSimpleName();

    /**
     * Both stay null if reading the configuration fails. The version view then keeps its layout
     * text, and copying passes the nulls on.
     */
    private String versionName = null;
    private String buildNumber = null; 

    private void copyInfo(final TextView clickedTextView, final View clickedView) {
    	ClipboardHelper.copyToClipboard(clickedTextView, versionName, buildNumber);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupScreen();
        
        try {
        	FmcConfig config = ConfigStore.getConfig();
			versionName = config.getApplicationVersion();
			buildNumber = config.getSvnRevision();
		} catch (FmcInternalException e) {
			AppLog.logError(LOG_TAG, "Cannot read configuration file", e);
		}
        
        final TextView versionTextView = findViewById(ViewIds.VERSION_VIEW);        
        if (versionName != null) {
        	versionTextView.setText(versionName);
        }
        versionTextView.setOnClickListener(v -> copyInfo(versionTextView, v));

        final TextView licenseTextView = findViewById(ViewIds.LICENSE_VIEW);
        // LinkMovementMethod makes the link spans in these texts respond to taps.
        licenseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        
        final TextView privacyTextView = findViewById(ViewIds.PRIVACY_VIEW);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        
        final TextView copyrightTextView = findViewById(ViewIds.COPYRIGHT_VIEW);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        copyrightTextView.setText(getResources().getString(StringIds.COPYRIGHT_FORMAT, year));
    }

    @Override
    public int getScreenId() {
        return ScreenIds.SCREEN_ABOUT;
    }
}
