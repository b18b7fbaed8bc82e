package com.ralvivia.freja.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.wsHandler.FmcIWSHandler;
import com.ralvivia.freja.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import app.common.StringIds;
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
        StandInServer server = startServer();
        activate();
        return server;
    }

    /**
     * Provisions the app against the started server with the PIN 1234.
     */
    public static void activate() throws Exception {
        FmcIWSHandler handler = FmcManager.getFmcManager().getFmcWSHandler();
        handler.getActivationCode("STANDIN12");
        // The first poll is answered "wait"; the user approves the code meanwhile.
        handler.getProvisioningPinPolicy();
        handler.getProvisioningPinPolicy();
        handler.verifyProvisioning(new byte[]{1, 2, 3, 4});
    }

    /**
     * The stand-in server, and the app's stored configuration pointing at it, not yet provisioned.
     */
    public static StandInServer startServer() throws Exception {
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

    /** Fingerprint hardware with one enrolled finger, as the touch ID checks want it. */
    public static ShadowFingerprintManager fingerprintSensor() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /**
     * Runs the main looper until the condition holds, while background tasks work.
     */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits for the screen to start the next one, checks its type and opens it.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until the online list's status is idle, so its fetch has ended.
     */
    public static void waitUntilIdle(Activity list) throws InterruptedException {
        TextView status = list.findViewById(ViewIds.statusText);
        waitUntil(() -> list.getString(StringIds.statusIdle).equals(status.getText().toString()));
    }

    /**
     * Taps the online list's first row, once the list shows it.
     */
    public static void tapFirstRow(Activity list) throws InterruptedException {
        ListView listView = list.findViewById(ViewIds.transactionsListView);
        waitUntil(() -> listView.getChildCount() > 1);
        View row = listView.getChildAt(1);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = list.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
