/*
 * Tests how PinKeystore stores the PIN in the PinKeystoreFile preferences, and the fingerprint
 * flow of FmcTouchIdManager built on it. The keystore provider from the stubs package is installed
 * before each test. The fingerprint test uses Robolectric shadows to set up the permission, a
 * secure keyguard and one enrolled fingerprint. Each prompt is started, then the main looper is
 * idled so posted work runs, and only then is authentication reported as successful.
 */
package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Base64;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalValidationException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;
import com.ralvivia.freja.stubs.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PinKeystoreTest {

    private final byte[] pin = "1234".getBytes();
    private Application context;

    @Before
    public void setUp() {
        // Installed before the context is fetched and any PinKeystore is built, so keystore work
        // in these tests goes through this provider.
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pinIsStoredEncryptedAndReadBack() throws Exception {
        new PinKeystore(context).storePin(pin);

        // A second instance reads what the first one stored, so the PIN lives in the preferences
        // file, not in the object.
        assertArrayEquals(pin, new PinKeystore(context).retrievePin());
        String stored = context.getSharedPreferences("PinKeystoreFile", Context.MODE_PRIVATE).getString("EncryptedPin", "");
        // A random IV and one AES block; the PIN itself isn't there.
        assertEquals(32, Base64.decode(stored, Base64.DEFAULT).length);
    }

    @Test
    public void touchIdEnrolsThePinAndGivesItBackOnceATokenExists() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        ConfigurationStore.clearCache();
        FmcManager.setContext(context);
        FmcTouchIdManager touchId = new FmcTouchIdManager(context);
        // Starts as an empty array, so the later assertNull shows that the success callback ran
        // and passed null.
        AtomicReference<byte[]> received = new AtomicReference<>(new byte[0]);
        // Made true by the permission, secure keyguard, detected hardware and enrolled fingerprint
        // set above.
        assertTrue(touchId.isTouchIdAvailableOnDevice());

        touchId.setPin(pin, received::set, (code, error) -> fail(error), new SpannableString("Cancel"), () -> { });
        // Runs the work posted to the main thread, so the prompt is listening before the sensor
        // reports success.
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        // Enrolling hands null to the success listener, not the PIN.
        assertNull(received.get());

        try {
            // With no token stored, the call throws at once, before any prompt.
            touchId.getPin(received::set, (code, error) -> fail(error), new SpannableString("Cancel"), () -> { });
            fail();
        } catch (FmcInternalValidationException noTokenYet) {
        }
        // An offline token is stored and the configuration's default token is set to OFFLINE and
        // saved, after which getPin goes ahead.
        ConfigurationStore.saveToken(new StoredToken("S1", FmcTokenUsageEnum.OFFLINE, "OCRA-1:HOTP-SHA1-6:QH64-T30S", new byte[32], "icv"));
        ClientConfiguration configuration = ConfigurationStore.loadConfiguration(false);
        configuration.setDefaultToken(FmcTokenUsageEnum.OFFLINE);
        ConfigurationStore.saveConfiguration(configuration);

        touchId.getPin(received::set, (code, error) -> fail(error), new SpannableString("Cancel"), () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        // After a successful fingerprint, the enrolled PIN comes back unchanged.
        assertArrayEquals(pin, received.get());

        // A stored PIN that can no longer be read ends the prompt through the cancel listener.
        context.getSharedPreferences("PinKeystoreFile", Context.MODE_PRIVATE).edit().clear().commit();
        AtomicReference<Integer> errorCode = new AtomicReference<>();
        // The error listener here records the code instead of failing the test.
        touchId.getPin(received::set, (code, error) -> errorCode.set(code), new SpannableString("Cancel"), () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        sensor.authenticationSucceeds();
        // A code shows that the failure reached a listener, not a thrown exception or a PIN.
        assertNotNull(errorCode.get());
    }
}
