package com.ralvivia.freja.base.activities;

import android.app.Application;

import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import app.common.ConfigStore;
import app.common.AppLog;

/**
 * The application: sets up the app's settings and the core when the process starts.
 */
public class MTApp extends Application {
    private static final String TAG = MTApp.class.getSimpleName();
    private static MTApp instance;
    private static final AppState appState = new AppState();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // Read from this app's files, whatever an earlier instance left cached.
            ConfigStore.clearCache();
            ConfigStore.ensureLoaded();
            FmcManager.setContext(this);
        } catch (FmcInternalException | FmcCodeException e) {
            AppLog.logError(TAG, "setup failed", e);
        }
    }

    public static MTApp getInstance() {
        return instance;
    }

    public static AppState getAppState() {
        return appState;
    }

    /**
     * True when the screens were opened by another app rather than through the app's own start;
     * they then hand their result back to the caller.
     */
    public boolean isStandalone() {
        return !appState.isStarted();
    }

    public static class AppState {
        private boolean started;

        /**
         * True once the app has been opened through its start screen in this process.
         */
        public boolean isStarted() {
            return started;
        }

        void setStarted(boolean started) {
            this.started = started;
        }
    }
}
