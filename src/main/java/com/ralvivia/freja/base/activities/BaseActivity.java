package com.ralvivia.freja.base.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvivia.freja.base.customviews.CustomToolbar;
import com.ralvivia.freja.base.customviews.KeyboardController;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ActivityListener;
import app.common.FlowNavigator;
import app.common.FmcErrorHandler;
import app.common.StringIds;
import app.common.ViewIds;

/**
 * Every screen of the app. The layout comes from getScreenId and is set before the subclass's
 * onCreate goes on; title and subtitle set there are shown once onCreate is done. Errors go to
 * FmcErrorHandler, which hands server codes to getActivityListener.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * What the keyboard's done key runs after the last field.
     */
    public KeyboardController.DoneListener actionListener;
    protected KeyboardController keyboardController;
    protected FlowNavigator flowNavigator;
    protected String title;
    protected String subtitle;
    private final ActivityListener defaultListener = new ActivityListener();

    protected abstract int getScreenId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getScreenId());
        flowNavigator = new FlowNavigator(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (title != null) {
            setTitle(title);
        }
        if (subtitle != null && actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    /**
     * A screen with its own toolbar (ViewIds.toolbar) shows it, with the screen's title and a back
     * button, in place of the action bar.
     */
    protected void setupScreen() {
        CustomToolbar toolbar = findViewById(ViewIds.toolbar);
        if (toolbar != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            toolbar.setTitle(getTitle());
            toolbar.showBackButton();
        }
    }

    /**
     * The toolbar's back button.
     */
    public void onNavigateBack() {
        onBackPressed();
    }

    public KeyboardController getKeyboardController() {
        return keyboardController;
    }

    /**
     * Shows an error, from any thread; server codes go to this screen's listener.
     */
    public void handleError(Exception exception) {
        FmcErrorHandler.handleExceptionRestart(this, exception);
    }

    public ActivityListener getActivityListener() {
        return defaultListener;
    }

    /**
     * The app's start, which opens the screen the stored configuration calls for, in a new task.
     */
    public Intent createHomeIntent() {
        return flowNavigator.createHomeIntent();
    }

    public Intent createNextIntent() {
        return flowNavigator.createNextIntent();
    }

    protected void launchIntent(Intent intent) {
        startActivity(intent);
        if (!isAnimationEnabled()) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * False when the device's animations are switched off.
     */
    public boolean isAnimationEnabled() {
        return Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    /**
     * Makes the offline or the online token the default one, which decides the main screen.
     */
    protected void setTokenUsage(FmcTokenUsageEnum usage) {
        try {
            ClientConfiguration configuration = ConfigurationStore.loadConfiguration(true);
            configuration.setDefaultToken(usage);
            ConfigurationStore.saveConfiguration(configuration);
        } catch (FmcInternalException | FmcCodeException e) {
            handleError(e);
        }
    }

    protected boolean showOptionsMenu() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showOptionsMenu()) {
            menu.add(Menu.NONE, StringIds.settings, Menu.NONE, StringIds.settings);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == StringIds.settings) {
            startActivity(flowNavigator.createSettingsIntent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
