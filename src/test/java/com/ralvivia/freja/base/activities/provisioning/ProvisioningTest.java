package com.ralvivia.freja.base.activities.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralvivia.freja.base.activities.ProvisionedApp.next;
import static com.ralvivia.freja.base.activities.ProvisionedApp.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.ProvisionedApp;
import com.ralvivia.freja.base.activities.StartActivity;
import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.ConfigStore;
import app.common.ErrorStrings;
import app.common.StringIds;
import app.common.ViewIds;

/**
 * The provisioning screens against the stand-in server, driven through their keyboards and buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningTest {

    /**
     * These are the digits of ProvisionedApp.PIN at one byte each, the form that holdsPinHash
     * compares against.
     */
    private static final byte[] PIN = {1, 2, 3, 4};
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Only the server's address is stored here; activation is left to the screens under test.
        server = ProvisionedApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        ConfigStore.clearCache();
    }

    /** Taps the field, types the PIN on the app's keyboard and presses its done key. */
    private static void typePin(Activity screen, int field, String pin) {
        screen.findViewById(field).performClick();
        ProvisionedApp.typePin(screen, pin);
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserting that the dialog is showing keeps an earlier, dismissed dialog from passing as
        // the current refusal.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static SetPinActivity setPinScreen() {
        FmcPinPolicy policy = new FmcPinPolicy();
        // A policy of 4 to 8 digits, so 1234 passes and 123 is refused.
        policy.setMin(4);
        policy.setMax(8);
        // The policy reaches the screen as an extra under pinPolicyExtraKey, and its limits come
        // back in the length message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPinActivity.class)
                .putExtra(SetPinActivity.pinPolicyExtraKey, policy);
        return Robolectric.buildActivity(SetPinActivity.class, intent).setup().get();
    }

    @Test
    public void aTypedClientCodeLeadsThroughActivationAndPinToTheMainScreen() throws Exception {
        GetMDSActivity getMds = Robolectric.buildActivity(GetMDSActivity.class).setup().get();
        ((EditText) getMds.findViewById(ViewIds.getMdsCodeInput)).setText("STANDIN12");
        // The done key submits the typed code.
        getMds.findViewById(ViewIds.keyCancel).performClick();

        ActivationActivity activation = next(getMds, ActivationActivity.class);
        // The activation screen displays the code it received in its intent extra.
        assertEquals(activation.getIntent().getStringExtra(ActivationActivity.activationCodeExtra),
                ((TextView) activation.findViewById(ViewIds.activationCode)).getText().toString());

        // next() waits, for up to 300 rounds, until the activation screen starts the PIN screen.
        SetPinActivity setPin = next(activation, SetPinActivity.class);
        typePin(setPin, ViewIds.newPinInput, ProvisionedApp.PIN);
        // The same PIN is typed into both fields, so the match submits it.
        typePin(setPin, ViewIds.confirmPinInput, ProvisionedApp.PIN);

        ProvissioningSuccesActivity success = next(setPin, ProvissioningSuccesActivity.class);
        success.findViewById(ViewIds.provisioningDoneButton).performClick();
        StartActivity start = next(success, StartActivity.class);
        // After provisioning, StartActivity goes to the online list.
        assertEquals(WaitingForTransactionsActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        String online = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false).getSerialNumber();
        String offline = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false).getSerialNumber();
        // The server lists the online token first and the offline token second.
        assertEquals(server.activeTokens().get(0), online);
        assertEquals(server.activeTokens().get(1), offline);
        // The hashes for both tokens come from the same PIN.
        assertTrue(server.holdsPinHash(online, PIN));
        assertTrue(server.holdsPinHash(offline, PIN));
        assertTrue(FmcManager.getFmcManager().getFmcConfiguration().existsDefaultToken());
    }

    @Test
    public void theEnvironmentDeveloperOptionsStoreOutlastsThePinStepsSave() throws Exception {
        ConfigStore.setProvisionedClientCode("TEST");
        // The touch ID setter saves after the client code is set, and the code must still be there
        // afterwards.
        ConfigStore.setUseTouchId(false);
        assertEquals("TEST", ConfigStore.getConfig().getProvisionedClientCode());
    }

    @Test
    public void aClientCodeThatFailsItsCheckOrThatTheServerDoesNotKnowIsRefusedOnTheScreen() throws Exception {
        GetMDSActivity getMds = Robolectric.buildActivity(GetMDSActivity.class).setup().get();
        EditText code = getMds.findViewById(ViewIds.getMdsCodeInput);
        // STANDIN13 fails the code's own check, so one idle of the main looper is enough to show
        // the refusal.
        code.setText("STANDIN13");
        getMds.findViewById(ViewIds.keyCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(getMds.getString(StringIds.getMdsCodeInvalid), shownMessage());
        // A refused code empties the field.
        assertEquals("", code.getText().toString());
        assertNull(shadowOf(getMds).getNextStartedActivity());

        code.setText("UNKNOWN7");
        getMds.findViewById(ViewIds.keyCancel).performClick();
        // This refusal comes from the server, so the test waits for the field to empty.
        waitUntil(() -> code.length() == 0);
        assertEquals(getMds.getString(ErrorStrings.error1002), shownMessage());
        assertNull(shadowOf(getMds).getNextStartedActivity());

        // A refusal empties the field; a repeat of the request then asks for a code, sending none.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // AsyncTasks now run on one background thread that the test can drain.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Only the next single server answer is a wrong response.
        server.failNext(1, StandInServer.WRONG_RESPONSE);
        code.setText("STANDIN12");
        getMds.findViewById(ViewIds.keyCancel).performClick();
        // Each round idles the main looper and then waits for the queue to drain. An empty task's
        // get() returns only after every earlier task on the single thread has finished, so three
        // rounds let each step post its result.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            background.submit(() -> { }).get();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(getMds.getString(StringIds.getMdsCodeEmpty), shownMessage());
        background.shutdown();
    }

    @Test
    public void withAFingerprintEnrolledTheNewPinIsKeptBehindIt() throws Exception {
        AndroidKeyStoreProvider.install();
        ShadowFingerprintManager sensor = ProvisionedApp.fingerprintSensor();
        // Activation is run directly through the core up to the PIN policy, so the test can start
        // at the PIN screen.
        FmcManager.getFmcManager().getFmcWSHandler().getActivationCode("STANDIN12");
        FmcManager.getFmcManager().getFmcWSHandler().getProvisioningPinPolicy();
        FmcManager.getFmcManager().getFmcWSHandler().getProvisioningPinPolicy();

        SetPinActivity setPin = setPinScreen();
        typePin(setPin, ViewIds.newPinInput, ProvisionedApp.PIN);
        typePin(setPin, ViewIds.confirmPinInput, ProvisionedApp.PIN);
        // authenticationSucceeds throws IllegalStateException until the screen has started a
        // fingerprint authentication. The loop therefore retries up to 300 times, idling the
        // looper 100 ms and sleeping 20 ms each round.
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
        // The touch ID flag is stored once the fingerprint has confirmed.
        assertTrue(ConfigStore.getConfig().isUseTouchId());
    }

    @Test
    public void aConfirmationThatDiffersOrAPinOutsideThePolicyIsRefused() {
        SetPinActivity setPin = setPinScreen();
        typePin(setPin, ViewIds.newPinInput, ProvisionedApp.PIN);
        // 1235 differs from 1234 in its last digit, so the mismatch message shows.
        typePin(setPin, ViewIds.confirmPinInput, "1235");
        assertEquals(setPin.getString(StringIds.pinMismatch), shownMessage());

        // Three digits is below the policy minimum of 4, and the message is filled with 4 and 8.
        typePin(setPin, ViewIds.newPinInput, "123");
        typePin(setPin, ViewIds.confirmPinInput, "123");
        assertEquals(setPin.getString(StringIds.pinLengthRange, 4, 8), shownMessage());
        // Idling lets any pending task run, and still no screen starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(setPin).getNextStartedActivity());
    }
}
