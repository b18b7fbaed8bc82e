package com.ralvivia.freja.base.activities.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.StartActivity;
import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;
import com.ralvivia.freja.stubs.AndroidKeyStoreProvider;
import com.ralvivia.freja.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Properties;

import app.common.ConfigStore;
import app.common.ErrorStrings;
import app.common.StringIds;
import app.common.ViewIds;

/**
 * The provisioning screens against the stand-in server, driven through their keyboards and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

    private static final byte[] PIN = {1, 2, 3, 4};
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationStore.init(context);
        ConfigurationStore.clearCache();
        SessionCache.getInstance().clearAll();
        FmcManager.setContext(context);
        Properties properties = ConfigurationStore.loadConfiguration(true).toProperties();
        properties.setProperty("config.mdsDns", server.getAddress());
        properties.setProperty("config.mdsDns2", server.getAddress());
        ConfigurationStore.saveConfiguration(ClientConfiguration.fromProperties(properties));
    }

    @After
    public void tearDown() {
        server.stop();
        ConfigStore.clearCache();
    }

    /** Runs the main thread until the screen starts the next one (its requests run on real threads). */
    private static Intent next(Activity screen, Class<?> expected) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                assertEquals(expected.getName(), intent.getComponent().getClassName());
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen after " + screen.getClass().getSimpleName());
    }

    /** Taps the field, types the PIN on the app's keyboard and presses its done key. */
    private static void typePin(Activity screen, int field, byte[] pin) {
        screen.findViewById(field).performClick();
        int[] keys = {ViewIds.numpadKey0, ViewIds.numpadKey1, ViewIds.numpadKey2, ViewIds.numpadKey3, ViewIds.numpadKey4,
                ViewIds.numpadKey5, ViewIds.numpadKey6, ViewIds.numpadKey7, ViewIds.numpadKey8, ViewIds.numpadKey9};
        for (byte digit : pin) {
            screen.findViewById(keys[digit]).performClick();
        }
        screen.findViewById(ViewIds.keyCancel).performClick();
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static SetPinActivity setPinScreen() {
        FmcPinPolicy policy = new FmcPinPolicy();
        policy.setMin(4);
        policy.setMax(8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPinActivity.class)
                .putExtra(SetPinActivity.pinPolicyExtraKey, policy);
        return Robolectric.buildActivity(SetPinActivity.class, intent).setup().get();
    }

    @Test
    public void aTypedClientCodeLeadsThroughActivationAndPinToTheMainScreen() throws Exception {
        GetMDSActivity getMds = Robolectric.buildActivity(GetMDSActivity.class).setup().get();
        ((EditText) getMds.findViewById(ViewIds.getMdsCodeInput)).setText("STANDIN12");
        getMds.findViewById(ViewIds.keyCancel).performClick();
        Intent intent = next(getMds, ActivationActivity.class);

        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra(ActivationActivity.activationCodeExtra),
                ((TextView) activation.findViewById(ViewIds.activationCode)).getText().toString());
        intent = next(activation, SetPinActivity.class);

        SetPinActivity setPin = Robolectric.buildActivity(SetPinActivity.class, intent).setup().get();
        typePin(setPin, ViewIds.newPinInput, PIN);
        typePin(setPin, ViewIds.confirmPinInput, PIN);
        intent = next(setPin, ProvissioningSuccesActivity.class);

        ProvissioningSuccesActivity success = Robolectric.buildActivity(ProvissioningSuccesActivity.class, intent).setup().get();
        success.findViewById(ViewIds.provisioningDoneButton).performClick();
        StartActivity start = Robolectric.buildActivity(StartActivity.class, next(success, StartActivity.class)).setup().get();
        next(start, WaitingForTransactionsActivity.class);

        String online = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false).getSerialNumber();
        String offline = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false).getSerialNumber();
        assertEquals(server.activeTokens().get(0), online);
        assertEquals(server.activeTokens().get(1), offline);
        assertTrue(server.holdsPinHash(online, PIN));
        assertTrue(server.holdsPinHash(offline, PIN));
        assertTrue(FmcManager.getFmcManager().getFmcConfiguration().existsDefaultToken());
    }

    @Test
    public void theEnvironmentDeveloperOptionsStoreOutlastsThePinStepsSave() throws Exception {
        ConfigStore.setEntry("TEST");
        ConfigStore.updateFlag(false);
        assertEquals("TEST", ConfigStore.getConfig().getProvisionedClientCode());
    }

    @Test
    public void aClientCodeThatFailsItsCheckOrThatTheServerDoesNotKnowIsRefusedOnTheScreen() throws Exception {
        GetMDSActivity getMds = Robolectric.buildActivity(GetMDSActivity.class).setup().get();
        EditText code = getMds.findViewById(ViewIds.getMdsCodeInput);
        code.setText("STANDIN13");
        getMds.findViewById(ViewIds.keyCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(getMds.getString(StringIds.getMdsCodeInvalid), shownMessage());
        assertEquals("", code.getText().toString());
        assertNull(shadowOf(getMds).getNextStartedActivity());

        code.setText("UNKNOWN7");
        getMds.findViewById(ViewIds.keyCancel).performClick();
        for (int i = 0; i < 300 && code.length() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(getMds.getString(ErrorStrings.error1002), shownMessage());
        assertNull(shadowOf(getMds).getNextStartedActivity());
    }

    @Test
    public void withAFingerprintEnrolledTheNewPinIsKeptBehindIt() throws Exception {
        AndroidKeyStoreProvider.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FmcManager.getFmcManager().getFmcWSHandler().getActivationCode("STANDIN12");
        FmcManager.getFmcManager().getFmcWSHandler().getProvisioningPinPolicy();
        FmcManager.getFmcManager().getFmcWSHandler().getProvisioningPinPolicy();

        SetPinActivity setPin = setPinScreen();
        typePin(setPin, ViewIds.newPinInput, PIN);
        typePin(setPin, ViewIds.confirmPinInput, PIN);
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                sensor.authenticationSucceeds();
                break;
            } catch (IllegalStateException notAskedYet) {
                assertTrue(i < 300);
                Thread.sleep(20);
            }
        }
        next(setPin, ProvissioningSuccesActivity.class);
        assertTrue(ConfigStore.getConfig().isUseTouchId());
    }

    @Test
    public void aConfirmationThatDiffersOrAPinOutsideThePolicyIsRefused() {
        SetPinActivity setPin = setPinScreen();
        typePin(setPin, ViewIds.newPinInput, PIN);
        typePin(setPin, ViewIds.confirmPinInput, new byte[]{1, 2, 3, 5});
        assertEquals(setPin.getString(StringIds.pinMismatch), shownMessage());

        typePin(setPin, ViewIds.newPinInput, new byte[]{1, 2, 3});
        typePin(setPin, ViewIds.confirmPinInput, new byte[]{1, 2, 3});
        assertEquals(setPin.getString(StringIds.pinLengthRange, 4, 8), shownMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(setPin).getNextStartedActivity());
    }
}
