package com.ralvivia.freja.base.activities.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.SpannableString;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.ProvisionedApp;
import com.ralvivia.freja.base.activities.StartActivity;
import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.base.customviews.LeakingProgressBar;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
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

import app.common.ConfigStore;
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
        ConfigurationStore.saveConfiguration(configuration);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pinGivesTheOfflineTokensCodeGroupedCopiedAndCountedDown() throws Exception {
        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class).setup().get();
        ProvisionedApp.typePin(pinScreen, ProvisionedApp.PIN);
        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(ShowOTPActivity.class.getName(), next.getComponent().getClassName());

        ShowOTPActivity otpScreen = Robolectric.buildActivity(ShowOTPActivity.class, next).setup().get();
        TextView otp = otpScreen.findViewById(ViewIds.otpValue);
        String shown = otp.getText().toString();
        assertTrue(shown, shown.matches("\\d{3} \\d{3}"));
        String serial = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false).getSerialNumber();
        assertTrue(server.acceptsOtp(serial, shown.replace(" ", "")));

        otp.performClick();
        ClipboardManager clipboard = otpScreen.getSystemService(ClipboardManager.class);
        assertEquals(shown.replace(" ", ""), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        LeakingProgressBar countdown = otpScreen.findViewById(ViewIds.otpProgressBar);
        assertEquals(FmcManager.getFmcManager().getFmcConfiguration().getOfflineToken().getTimeIncrement(), countdown.getMax());
        assertEquals(otpScreen.getString(StringIds.otpTimeLeft, countdown.getProgress()),
                ((TextView) otpScreen.findViewById(ViewIds.otpCountdown)).getText().toString());

        otpScreen.onBackPressed();
        Intent back = shadowOf(otpScreen).getNextStartedActivity();
        assertEquals(EnterPinActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("returnFromShowOTPActivity", false));
    }

    @Test
    public void enabledFingerprintGivesTheCodeWithoutTyping() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.install();
        shadowOf((Application) context).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FmcManager.getFmcManager().getFmcTouchIdManager(context).setPin(new byte[]{1, 2, 3, 4}, pin -> { },
                (code, error) -> { }, new SpannableString(""), () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        ConfigStore.updateFlag(true);

        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        String serial = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false).getSerialNumber();
        assertTrue(server.acceptsOtp(serial, next.getStringExtra(ShowOTPActivity.otpExtraKey)));
    }

    @Test
    public void emptyPinIsRefusedWithItsMessage() {
        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class).setup().get();
        ProvisionedApp.typePin(pinScreen, "");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pinScreen.getString(StringIds.enterPinEmpty),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(pinScreen).getNextStartedActivity());
    }

    @Test
    public void switchingToOnlineOpensTheOnlineScreenAndIsRemembered() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(EnterPinActivity.class.getName(), main.getComponent().getClassName());
        EnterPinActivity pinScreen = Robolectric.buildActivity(EnterPinActivity.class, main).setup().get();
        pinScreen.findViewById(ViewIds.onlineModeButton).performClick();

        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        assertEquals(WaitingForTransactionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pinScreen.isFinishing());
        FmcManager.getFmcManager().restart();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(WaitingForTransactionsActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
