package com.ralvivia.freja.base.activities;

import android.app.Activity;
import android.content.Context;

import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.wsHandler.FmcIWSHandler;
import com.ralvivia.freja.stubs.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import app.common.ViewIds;

/**
 * Test setup: a stand-in server on a free local port, and the app provisioned against it through
 * the core's own calls with the PIN 1234.
 */
public final class ProvisionedApp {

    public static final String PIN = "1234";
    private static final int[] KEYS = {ViewIds.numpadKey0, ViewIds.numpadKey1, ViewIds.numpadKey2, ViewIds.numpadKey3,
            ViewIds.numpadKey4, ViewIds.numpadKey5, ViewIds.numpadKey6, ViewIds.numpadKey7, ViewIds.numpadKey8,
            ViewIds.numpadKey9};

    private ProvisionedApp() {
    }

    public static StandInServer provision() throws Exception {
        StandInServer server = new StandInServer(0);
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationStore.init(context);
        ConfigurationStore.clearCache();
        SessionCache.getInstance().clearAll();
        FmcManager.setContext(context);
        Properties properties = ConfigurationStore.loadConfiguration(true).toProperties();
        properties.setProperty("config.mdsDns", server.getAddress());
        properties.setProperty("config.mdsDns2", server.getAddress());
        ConfigurationStore.saveConfiguration(ClientConfiguration.fromProperties(properties));
        FmcIWSHandler handler = FmcManager.getFmcManager().getFmcWSHandler();
        handler.getActivationCode("STANDIN12");
        // The first poll is answered "wait"; the user approves the code meanwhile.
        handler.getProvisioningPinPolicy();
        handler.getProvisioningPinPolicy();
        handler.verifyProvisioning(new byte[]{1, 2, 3, 4});
        return server;
    }

    /**
     * Types the digits on the screen's PIN keyboard, then its done key.
     */
    public static void typePin(Activity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            screen.findViewById(KEYS[digit - '0']).performClick();
        }
        screen.findViewById(ViewIds.keyCancel).performClick();
    }
}
