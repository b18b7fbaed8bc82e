/*
 * Drives each settings screen through Robolectric as a user would, against a server that setUp
 * starts through ProvisionedApp. Work stays on the test thread: setUp installs the
 * AndroidKeyStoreProvider and makes paused AsyncTasks run inline, and idle drains the main looper
 * after each action, so a test can assert straight after it. Most tests call
 * ProvisionedApp.activate first, while the developer-options and about tests never do. PIN changes
 * are checked on the server itself, through otpAccepted, which builds an OTP from a PIN's digits
 * and asks the server whether it accepts it. tearDown stops the server and clears ConfigStore's
 * cache, so no configuration carries into the next test.
 */
package com.ralvivia.freja.base.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.MTApp;
import com.ralvivia.freja.base.activities.ProvisionedApp;
import com.ralvivia.freja.base.activities.StartActivity;
import com.ralvivia.freja.base.activities.provisioning.ActivationActivity;
import com.ralvivia.freja.base.activities.provisioning.GetMDSActivity;
import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.base.activities.offline.EnterPinActivity;
import com.ralvivia.freja.base.customviews.PinEditText;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.stubs.AndroidKeyStoreProvider;
import com.ralvivia.freja.stubs.StandInServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.common.ConfigStore;
import app.common.FmcConfig;
import app.common.StringIds;
import app.common.ViewIds;

/**
 * The settings screens as the user drives them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * The PIN that ProvisionedApp provides, so it is the PIN every activated token starts with
     * here.
     */
    private static final String OLD_PIN = ProvisionedApp.PIN;
    /**
     * Five digits, inside the 4 to 8 range that the length message in the validation test is
     * formatted with.
     */
    private static final String NEW_PIN = "56789";

    private StandInServer server;
    private MTApp app;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        // Paused AsyncTasks run on the calling thread, so their work is done by the time the
        // action that starts them returns, and idle only has to drain what they post.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = ProvisionedApp.startServer();
        // Supplies the package name used in the OTP extra key and the clipboard service.
        app = (MTApp) MTApp.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        // The next test's application starts from its own empty files.
        ConfigStore.clearCache();
    }

    /**
     * Subtracts '0' from each character, so "56789" becomes {5, 6, 7, 8, 9}. Characters that are
     * not digits are not checked and give values outside 0 to 9.
     */
    private static byte[] digits(String pin) {
        byte[] result = new byte[pin.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (pin.charAt(i) - '0');
        }
        return result;
    }

    /**
     * Uses the token at index 1 of the server's active list, the same serial the fingerprint test
     * reads. A changed PIN shows up as true for the new PIN and false for the old one.
     */
    private boolean otpAccepted(String pin) throws Exception {
        return server.acceptsOtp(server.activeTokens().get(1), FmcManager.getFmcManager().generateOTPValue(digits(pin)));
    }

    /**
     * Appends one character at a time through appendDigit. An empty string types nothing, which is
     * how the validation cases leave a field blank.
     */
    private static void type(Activity activity, int field, String pin) {
        for (char c : pin.toCharArray()) {
            ((PinEditText) activity.findViewById(field)).appendDigit(c);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI changes and dialogs exist before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText() {
        // Null when no alert dialog has been shown; otherwise it is the message text of the latest
        // one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> type) {
        // The activity is taken through create, start and resume, and then the looper is drained.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    private String nextScreen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second read of the same start
        // gives null. Null means nothing was started since the last read.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Fills the old, new and confirm fields and calls the form's completion listener directly,
     * then drains the looper. It returns the controller so the caller can drive more lifecycle
     * steps, such as pause and resume, on the same screen.
     */
    private ActivityController<ChangePinAcivity> changePin(String oldPin, String newPin) {
        ActivityController<ChangePinAcivity> controller = Robolectric.buildActivity(ChangePinAcivity.class).setup();
        idle();
        ChangePinAcivity screen = controller.get();
        type(screen, ViewIds.OLD_PIN_FIELD, oldPin);
        type(screen, ViewIds.NEW_PIN_FIELD, newPin);
        type(screen, ViewIds.CONFIRM_PIN_FIELD, newPin);
        screen.actionListener.onComplete();
        idle();
        return controller;
    }

    /** The OTP the offline PIN screen opens when the fingerprint is read. */
    private String otpByFingerprint(ShadowFingerprintManager sensor) {
        // The shadow sensor reports success once the PIN screen is open, and the OTP is read from
        // the extra keyed by the package name plus ".otp" on the screen that is started next.
        EnterPinActivity pinScreen = open(EnterPinActivity.class);
        sensor.authenticationSucceeds();
        idle();
        return shadowOf(pinScreen).getNextStartedActivity().getStringExtra(app.getPackageName() + ".otp");
    }

    @Test
    public void settingsOpensFromTheMenuWithTheTokenItemsOnceProvisionedAndDeveloperOptionsBefore() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        // Before activation, the change-PIN item is disabled and developer options are shown.
        assertFalse(settings.findViewById(ViewIds.CHANGE_PIN_ITEM).isEnabled());
        assertTrue(settings.findViewById(ViewIds.DEVELOPER_OPTIONS_ITEM).isShown());

        ProvisionedApp.activate();
        EnterPinActivity main = open(EnterPinActivity.class);
        // The click only records the started intent, so a new SettingsActivity is built to go on.
        shadowOf(main).clickMenuItem(StringIds.settings);
        assertEquals(SettingsActivity.class.getName(), nextScreen(main));
        settings = open(SettingsActivity.class);
        assertTrue(settings.findViewById(ViewIds.CHANGE_PIN_ITEM).isEnabled());
        assertTrue(settings.findViewById(ViewIds.RESET_PIN_ITEM).isShown());
        assertFalse(settings.findViewById(ViewIds.DEVELOPER_OPTIONS_ITEM).isShown());
        // This test makes no fingerprintSensor call, unlike the fingerprint test, and the switch
        // stays disabled.
        assertFalse(settings.findViewById(ViewIds.FINGERPRINT_SWITCH).isEnabled());
        settings.findViewById(ViewIds.CHANGE_PIN_ITEM).performClick();
        assertEquals(ChangePinAcivity.class.getName(), nextScreen(settings));
    }

    @Test
    public void afterAnUpdateTheStartOffersTheFingerprintInSettingsOnceAndItsBackGoesHome() throws Exception {
        // Sets up a sensor and stores the show-after-update flag through getConfigForWrite and
        // saveConfig, so the start screen reads it from the saved config.
        ProvisionedApp.fingerprintSensor();
        ProvisionedApp.activate();
        FmcConfig config = ConfigStore.getConfigForWrite();
        config.setShowTouchIdOptionAfterUpdate(true);
        ConfigStore.saveConfig(config);

        Intent offer = shadowOf(open(StartActivity.class)).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), offer.getComponent().getClassName());
        // Built from the start screen's own intent. Its back press then starts StartActivity
        // instead of just finishing.
        SettingsActivity fromNewFeature = Robolectric.buildActivity(SettingsActivity.class, offer).setup().get();
        fromNewFeature.onBackPressed();
        Intent home = shadowOf(fromNewFeature).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        StartActivity again = Robolectric.buildActivity(StartActivity.class, home).setup().get();
        // The second start goes to the transaction list rather than to settings, so the offer
        // appears only once.
        assertEquals(WaitingForTransactionsActivity.class.getName(), nextScreen(again));

        // Opened without that intent, settings finishes on back and starts nothing.
        SettingsActivity fromMenu = open(SettingsActivity.class);
        fromMenu.onBackPressed();
        assertNull(nextScreen(fromMenu));
        assertTrue(fromMenu.isFinishing());
    }

    @Test
    public void changedPinMakesCodesAndTheOldOneNoLonger() throws Exception {
        ProvisionedApp.activate();
        ChangePinAcivity screen = changePin(OLD_PIN, NEW_PIN).get();

        Intent success = shadowOf(screen).getNextStartedActivity();
        // Success opens ChangePinSuccessAcivity with the success text passed as an extra.
        assertEquals(ChangePinSuccessAcivity.class.getName(), success.getComponent().getClassName());
        assertEquals(screen.getString(StringIds.SUCCESS_MESSAGE), success.getStringExtra(ChangePinSuccessAcivity.NOTIFICATION_TEXT_EXTRA));
        // From now on, the server accepts codes made with the new PIN and refuses codes made with
        // the old one.
        assertTrue(otpAccepted(NEW_PIN));
        assertFalse(otpAccepted(OLD_PIN));

        ChangePinSuccessAcivity done = Robolectric.buildActivity(ChangePinSuccessAcivity.class, success).setup().get();
        assertEquals(screen.getString(StringIds.SUCCESS_MESSAGE), ((TextView) done.findViewById(ViewIds.NOTIFICATION_TEXT)).getText().toString());
        done.onBackPressed();
        // Back on the success screen returns to the start screen.
        assertEquals(StartActivity.class.getName(), nextScreen(done));
    }

    @Test
    public void pinEntriesAreCheckedInOrderBeforeAnythingIsSent() throws Exception {
        ProvisionedApp.activate();
        ChangePinAcivity screen = open(ChangePinAcivity.class);
        // Each row holds the old, new and confirm PINs plus the expected dialog message. The rows
        // run in order, and each fails at a later check than the row before it: empty new PIN,
        // empty confirm, new equal to old, length outside 4 to 8, then a mismatch.
        String[][] cases = {
                {OLD_PIN, "", "", screen.getString(StringIds.NEW_PIN_EMPTY_MESSAGE)},
                {OLD_PIN, NEW_PIN, "", screen.getString(StringIds.CONFIRM_PIN_EMPTY_MESSAGE)},
                {OLD_PIN, OLD_PIN, OLD_PIN, screen.getString(StringIds.OLD_PIN_SAME_MESSAGE)},
                {OLD_PIN, "123", "123", screen.getString(StringIds.RANGE_LENGTH_POLICY_MESSAGE, 4, 8)},
                {OLD_PIN, NEW_PIN, "56780", screen.getString(StringIds.PIN_MISMATCH_MESSAGE)},
        };
        for (String[] entry : cases) {
            type(screen, ViewIds.OLD_PIN_FIELD, entry[0]);
            type(screen, ViewIds.NEW_PIN_FIELD, entry[1]);
            type(screen, ViewIds.CONFIRM_PIN_FIELD, entry[2]);
            screen.actionListener.onComplete();
            idle();
            assertEquals(entry[3], dialogText());
            // Each refusal empties the old PIN field, so the next row's digits are not appended to
            // the last row's.
            assertEquals(0, ((PinEditText) screen.findViewById(ViewIds.OLD_PIN_FIELD)).length());
        }
        // The old PIN still produces accepted codes after all five refusals, so no row changed the
        // PIN.
        assertTrue(otpAccepted(OLD_PIN));
    }

    @Test
    public void wrongOldPinIsRefusedAndTheScreenOffersARetry() throws Exception {
        ProvisionedApp.activate();
        // The server refuses the change, and the screen shows the retry message and stays open.
        ChangePinAcivity screen = changePin("9999", NEW_PIN).get();

        assertEquals(screen.getString(StringIds.CANCELLED_RETRY_MESSAGE), dialogText());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
        assertTrue(otpAccepted(OLD_PIN));
    }

    @Test
    public void resetPinWithTheResetCodeSetsTheNewPin() throws Exception {
        ProvisionedApp.activate();
        // The server hands out the reset code for the online token's serial number.
        String serial = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false).getSerialNumber();
        ResetPinAcivity screen = open(ResetPinAcivity.class);
        type(screen, ViewIds.PIN_FIELD, server.resetCode(serial));
        type(screen, ViewIds.NEW_PIN_FIELD_ALT, NEW_PIN);
        type(screen, ViewIds.CONFIRM_PIN_FIELD_ALT, NEW_PIN);
        screen.actionListener.onComplete();
        idle();

        Intent success = shadowOf(screen).getNextStartedActivity();
        // This screen passes the SUCCESS string, not the SUCCESS_MESSAGE used by the change-PIN
        // screen.
        assertEquals(screen.getString(StringIds.SUCCESS), success.getStringExtra(ChangePinSuccessAcivity.NOTIFICATION_TEXT_EXTRA));
        assertTrue(otpAccepted(NEW_PIN));
    }

    @Test
    public void fingerprintEnabledWithThePinUnlocksThePinScreenAndFollowsAPinChange() throws Exception {
        ShadowFingerprintManager sensor = ProvisionedApp.fingerprintSensor();
        ProvisionedApp.activate();
        SettingsActivity settings = open(SettingsActivity.class);
        Switch fingerprint = settings.findViewById(ViewIds.FINGERPRINT_SWITCH);
        assertTrue(fingerprint.isEnabled());
        fingerprint.setChecked(true);
        // Checking the switch is undone at once and opens EnableFingerprintActivity. The setting
        // only turns on after a PIN and a fingerprint there.
        assertFalse(fingerprint.isChecked());
        assertEquals(EnableFingerprintActivity.class.getName(), nextScreen(settings));

        EnableFingerprintActivity enable = open(EnableFingerprintActivity.class);
        type(enable, ViewIds.PIN_INPUT, "9999");
        enable.actionListener.onComplete();
        idle();
        // A wrong PIN shows the fingerprint alert and leaves the stored setting off.
        assertEquals(enable.getString(StringIds.FINGERPRINT_ALERT_MESSAGE), dialogText());
        assertFalse(ConfigStore.getConfig().isUseTouchId());

        type(enable, ViewIds.PIN_INPUT, OLD_PIN);
        enable.actionListener.onComplete();
        idle();
        // After the right PIN, the sensor's success finishes the screen and stores the setting.
        sensor.authenticationSucceeds();
        idle();
        assertTrue(enable.isFinishing());
        assertTrue(ConfigStore.getConfig().isUseTouchId());

        String serial = server.activeTokens().get(1);
        // The OTP that the fingerprint unlocks is accepted, so the PIN stored behind it matches
        // the token.
        assertTrue(server.acceptsOtp(serial, otpByFingerprint(sensor)));

        // A changed PIN is stored behind the fingerprint in place of the old one. A pause while its
        // prompt is up sends nothing again.
        ActivityController<ChangePinAcivity> change = changePin(OLD_PIN, NEW_PIN);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        change.pause().resume();
        idle();
        // assertSame compares identity, so a second dialog with the same text would fail here.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        sensor.authenticationSucceeds();
        idle();
        assertTrue(otpAccepted(NEW_PIN));
        // Both the new PIN and the fingerprint now produce codes the server accepts.
        assertTrue(server.acceptsOtp(serial, otpByFingerprint(sensor)));

        settings = open(SettingsActivity.class);
        fingerprint = settings.findViewById(ViewIds.FINGERPRINT_SWITCH);
        assertTrue(fingerprint.isChecked());
        // Unchecking asks for no PIN and clears the stored setting at once.
        fingerprint.setChecked(false);
        assertFalse(ConfigStore.getConfig().isUseTouchId());
    }

    @Test
    public void tokenModeShowsTheDefaultToken() throws Exception {
        ProvisionedApp.activate();
        TokenModeActivity screen = open(TokenModeActivity.class);
        String serial = FmcManager.getFmcManager().getFmcConfiguration().getDefaultToken().getSerialNumber();
        assertEquals(serial, ((TextView) screen.findViewById(ViewIds.SERIAL_NUMBER)).getText().toString());
    }

    @Test
    public void resetAppForgetsTheTokensAndStartsOver() throws Exception {
        ProvisionedApp.activate();
        ResetAppActivity screen = open(ResetAppActivity.class);
        screen.findViewById(ViewIds.RESET_BUTTON).performClick();

        Intent start = shadowOf(screen).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // Tests the flag by masking getFlags, since other flags may also be set.
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(FmcManager.getFmcManager().getFmcConfiguration().existsDefaultToken());
        StartActivity restarted = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // With the default token gone, the restarted start screen goes to GetMDSActivity.
        assertEquals(GetMDSActivity.class.getName(), nextScreen(restarted));
    }

    @Test
    public void developerOptionsTakeOnlyAnAllowedCodeAndActivateWithIt() throws Exception {
        // Registers TEST as an allowed code on the server. PROD is never registered and is refused
        // without activation.
        server.addClientCode("TEST");
        DeveloperOptionsActivity screen = open(DeveloperOptionsActivity.class);
        EditText code = screen.findViewById(ViewIds.CODE_INPUT);
        code.setText("PROD");
        screen.actionListener.onComplete();
        assertEquals(screen.getString(StringIds.INVALID_CODE_MESSAGE), dialogText());
        assertEquals("", code.getText().toString());

        // A refusal empties the field; a repeat of the request then asks for a code, sending none.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // AsyncTasks now run on a real background thread, so the request only finishes while the
        // loop below waits for it.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The server's next reply is set to StandInServer.WRONG_RESPONSE.
        server.failNext(1, StandInServer.WRONG_RESPONSE);
        code.setText("TEST");
        screen.actionListener.onComplete();
        // Three rounds each drain the main looper and then wait for an empty task on the
        // background thread, which runs only after everything queued before it. This lets work
        // that passes between the two threads settle.
        for (int i = 0; i < 3; i++) {
            idle();
            background.submit(() -> { }).get();
        }
        idle();
        assertEquals(screen.getString(StringIds.EMPTY_CODE_MESSAGE), dialogText());
        // Restores inline AsyncTasks before the executor is shut down, so later tasks do not go to
        // a stopped executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        background.shutdown();

        code.setText("TEST");
        screen.actionListener.onComplete();
        idle();
        Intent activation = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), activation.getComponent().getClassName());
        // The activation code extra must be exactly eight digits.
        assertTrue(activation.getStringExtra(ActivationActivity.activationCodeExtra).matches("\\d{8}"));
        assertEquals("TEST", ConfigStore.getConfig().getProvisionedClientCode());
    }

    @Test
    public void aboutShowsTheVersionAndCopiesIt() throws Exception {
        AboutActivity screen = open(AboutActivity.class);
        TextView version = screen.findViewById(ViewIds.VERSION_VIEW);
        assertEquals(ConfigStore.getConfig().getApplicationVersion(), version.getText().toString());

        version.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses startsWith, not equals, so the copied text only has to begin with the shown
        // version.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(version.getText().toString()));
    }
}
