package com.ralvivia.freja.base.activities.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.ProvisionedApp;
import com.ralvivia.freja.base.activities.StartActivity;
import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.base.customviews.LeakingProgressBar;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.StringIds;
import app.common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class OfflineOtpTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = ProvisionedApp.provision();
        // The stand-in makes the online token the default; these screens are the offline mode's.
        ClientConfiguration configuration = ConfigurationStore.loadConfiguration(true);
        configuration.setDefaultToken(FmcTokenUsageEnum.OFFLINE);
        // The default is saved to the store rather than kept in memory, so configuration loaded
        // afterwards sees offline.
        ConfigurationStore.saveConfiguration(configuration);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pinGivesTheOfflineTokensCodeGroupedCopiedAndCountedDownToThePinScreen() throws Exception {
        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class).setup().get();
        // The intent is read with no wait, so the correct PIN must start the code screen within
        // the done key's click.
        ProvisionedApp.typePin(pinScreen, ProvisionedApp.PIN);
        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(ShowOTPActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ShowOTPActivity> otpController = Robolectric.buildActivity(ShowOTPActivity.class, next).setup();
        ShowOTPActivity otpScreen = otpController.get();
        TextView otp = otpScreen.findViewById(ViewIds.otpValue);
        String shown = otp.getText().toString();
        // The code is six digits shown as two groups of three, as in 123 456; the message argument
        // prints the shown text if the match fails.
        assertTrue(shown, shown.matches("\\d{3} \\d{3}"));
        String serial = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false).getSerialNumber();
        // The server checks the ungrouped digits against the offline token's serial number.
        assertTrue(server.acceptsOtp(serial, shown.replace(" ", "")));

        // Away and back before time runs out, the countdown goes on.
        LeakingProgressBar countdown = otpScreen.findViewById(ViewIds.otpProgressBar);
        otpController.pause();
        // The looper is idled before the value is read, so the bar holds still while paused.
        shadowOf(Looper.getMainLooper()).idle();
        int left = countdown.getProgress();
        otpController.resume();
        // This polls in real and looper time until the bar drops below the paused value.
        ProvisionedApp.waitUntil(() -> countdown.getProgress() < left);

        // A click copies the code to the clipboard without its space.
        otp.performClick();
        ClipboardManager clipboard = otpScreen.getSystemService(ClipboardManager.class);
        assertEquals(shown.replace(" ", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The bar's maximum equals the offline token's time increment.
        assertEquals(FmcManager.getFmcManager().getFmcConfiguration().getOfflineToken().getTimeIncrement(), countdown.getMax());
        // The countdown text is formatted from the bar's current progress.
        assertEquals(otpScreen.getString(StringIds.otpTimeLeft, countdown.getProgress()),
                ((TextView) otpScreen.findViewById(ViewIds.otpCountdown)).getText().toString());

        // Time runs out while the screen is away: back on it, it returns to the PIN screen.
        otpController.pause();
        countdown.setProgress(0);
        otpController.resume();
        Intent back = shadowOf(otpScreen).getNextStartedActivity();
        assertEquals(EnterPinActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("returnFromShowOTPActivity", false));
    }

    @Test
    public void emptyPinIsRefusedWithItsMessage() {
        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class).setup().get();
        // An empty PIN types no digits and presses only the done key.
        ProvisionedApp.typePin(pinScreen, "");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pinScreen.getString(StringIds.enterPinEmpty),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The refusal happens on the screen itself, so no screen is started.
        assertNull(shadowOf(pinScreen).getNextStartedActivity());
    }

    @Test
    public void backHidesTheKeyboardThenRestartsTheSessionAndLeaves() {
        // A cached list response is planted so that its removal shows the session was restarted.
        SessionCache.getInstance().putValue(SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE, "list");
        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class).setup().get();

        // The first back press only hides the keyboard, so the screen stays open.
        pinScreen.onBackPressed();
        assertFalse(pinScreen.isFinishing());
        // The second back press leaves the screen and clears the session cache.
        pinScreen.onBackPressed();
        assertTrue(pinScreen.isFinishing());
        assertNull(SessionCache.getInstance().getValue(SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE));
    }

    @Test
    public void switchingToOnlineOpensTheOnlineScreenAndIsRemembered() throws Exception {
        // With the offline default from setUp, StartActivity opens the offline PIN screen.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(EnterPinActivity.class.getName(), main.getComponent().getClassName());
        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class, main).setup().get();
        pinScreen.findViewById(ViewIds.onlineModeButton).performClick();

        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(WaitingForTransactionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pinScreen.isFinishing());
        // After the core restarts, a new StartActivity still goes to the list, so the switch to
        // online was stored rather than only held in memory.
        FmcManager.getFmcManager().restart();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(WaitingForTransactionsActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
