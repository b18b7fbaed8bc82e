/*
 * Runs FmcManager's web-service handler against a StandInServer across the token's life. This
 * covers provisioning, choice of protocol version, transactions, secure messages, key change, PIN
 * change and reset. It also covers reprovisioning with OTP QR codes, notification IDs and session
 * renewal. setUp clears the session cache, sets the context, and writes a configuration that
 * points both MDS entries at the server with its certificate. Each step fetches the handler anew
 * from FmcManager, because its class changes with the protocol version and with provisioning.
 * Failures are checked by the code of the FmcCodeException thrown.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ralvivia.freja.mobile.core.AppVersion;
import com.ralvivia.freja.mobile.core.ChallengeUtils;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.CoreUtils;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.StoredToken;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.fromV1_5.FmcTransactionListResponse;
import com.ralvivia.freja.stubs.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Properties;

/**
 * The handler jobs against the stand-in server, through FmcManager as the activities call them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    /**
     * The client code the server provisions; an unknown code, as in the certificate test, is
     * refused.
     */
    private static final String CLIENT_CODE = "STANDIN12";
    /**
     * PIN digits as raw byte values, not ASCII characters.
     */
    private static final byte[] PIN = {1, 2, 3, 4};
    private static final byte[] NEW_PIN = {5, 6, 7, 8, 9};
    /**
     * A certificate other than the server's, used for the pinning check.
     */
    private static final String OTHER_CERTIFICATE = "MIIBiTCCATCgAwIBAgIJAPFAEL5EkQQNMAoGCCqGSM49BAMCMC0xFzAVBgNVBAoTDkFub3RoZXIgc2VydmVyMRIwEAYDVQQDEwlsb2NhbGhvc3QwIBcNMjYxMjE3MTcxODE3WhgPMjEyNjExMjMxNzE4MTdaMC0xFzAVBgNVBAoTDkFub3RoZXIgc2VydmVyMRIwEAYDVQQDEwlsb2NhbGhvc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQ1Q5FBzF/0em1USi0lJXekfe82pLZa7TcA0WRN3o2HzKhtl4tcSZ5TxgVaTnbSJtfmU4mLL/eltZBTNeZYcdeMozcwNTAdBgNVHQ4EFgQUivEVkwggL0KJtxLxu1W+NmhWr8wwFAYDVR0RBA0wC4IJbG9jYWxob3N0MAoGCCqGSM49BAMCA0cAMEQCIDWmlLIBsfFR/lqfj+0Ij1GAcSOaf+yMIXsz3zhJXoR4AiAthqMZW/JOdM9DfTSDGbN2V/Do/2XwYc2hGPjbfp+w2Q==";

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown, so no server state carries over between
        // tests.
        server = new StandInServer(0);
        Context context = RuntimeEnvironment.getApplication();
        // Cached sessions are cleared before the context is set and the configuration rewritten,
        // so no session from an earlier test is reused.
        SessionCache.getInstance().clearAll();
        FmcManager.setContext(context);
        pointAtServer(StandInServer.CERTIFICATE, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointAtServer(String certificate, AppVersion version) throws Exception {
        // Starts from the stored configuration, so only the entries set here change.
        Properties properties = ConfigurationStore.loadConfiguration(true).toProperties();
        // Both MDS entries point at the server, so the handler reaches it whichever entry it uses.
        properties.setProperty("config.mdsDns", server.getAddress());
        properties.setProperty("config.mdsDns2", server.getAddress());
        properties.setProperty("config.mdsCertificate", certificate);
        properties.setProperty("config.mdsCertificate2", certificate);
        if (version != null) {
            properties.setProperty("config.protocolVersion", version.getVersion());
            // With the version fixed and its TTL at Long.MAX_VALUE, the stored version does not
            // lapse during a test. A null version leaves the choice to negotiation.
            properties.setProperty("config.protocolTTLInMilsec", Long.toString(Long.MAX_VALUE));
        }
        ConfigurationStore.saveConfiguration(ClientConfiguration.fromProperties(properties));
    }

    private static FmcIWSHandler handler() throws Exception {
        // Not kept in a field, because the handler class depends on the current protocol version
        // and on provisioning.
        return FmcManager.getFmcManager().getFmcWSHandler();
    }

    private static StoredToken token(FmcTokenUsageEnum usage) throws Exception {
        return ConfigurationStore.getToken(usage, false);
    }

    private void provision(byte[] pin) throws Exception {
        handler().getActivationCode(CLIENT_CODE);
        // The first pin-policy call gives a polling response, and the second returns the policy
        // itself.
        assertTrue(handler().getProvisioningPinPolicy() instanceof FmcPollingResponse);
        FmcPinPolicy policy = (FmcPinPolicy) handler().getProvisioningPinPolicy();
        assertEquals(4, policy.getMin());
        handler().verifyProvisioning(pin);
    }

    /**
     * Passes only if the call throws FmcCodeException with that code; no exception, or another
     * code, fails the test.
     */
    private static void assertRefused(int code, ThrowingRunnable call) throws Exception {
        try {
            call.run();
            fail("expected code " + code);
        } catch (FmcCodeException e) {
            assertEquals(code, e.getCode());
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * The reference is taken from a fresh list, so the list is fetched before the first listed
     * transaction is approved with the given PIN.
     */
    private static String approveFirst(byte[] pin) throws Exception {
        FmcTransactionListResponse list = (FmcTransactionListResponse) handler().getTransactionList();
        String reference = list.getTransactions().get(0).getTransactionReference();
        handler().approveTransactionByReference(pin, reference);
        return reference;
    }

    @Test
    public void provisioningStoresTheTokensTheServerIssued() throws Exception {
        provision(PIN);

        // The server lists the online token first and the offline token second.
        assertEquals(server.activeTokens().get(0), token(FmcTokenUsageEnum.ONLINE).getSerialNumber());
        assertEquals(server.activeTokens().get(1), token(FmcTokenUsageEnum.OFFLINE).getSerialNumber());
        assertTrue(handler() instanceof OnlineTokenHandler);
        // The OTP depends on the PIN: the provisioned PIN gives one the server accepts, and
        // NEW_PIN gives one it refuses.
        assertTrue(server.acceptsOtp(server.activeTokens().get(1), FmcManager.getFmcManager().generateOTPValue(PIN)));
        assertFalse(server.acceptsOtp(server.activeTokens().get(1), FmcManager.getFmcManager().generateOTPValue(NEW_PIN)));
    }

    @Test
    public void handlerFollowsTheProtocolVersion() throws Exception {
        // Indexed by AppVersion ordinal, so this order must follow AppVersion's declaration order,
        // with one entry per version.
        Class<?>[] handlers = {BaseWsHandler.class, ResetPinWsHandler.class, KeyChangeWsHandler.class,
                FullWsHandler.class, TransactionReferenceHandler.class, OnlineTokenHandler.class};
        for (AppVersion version : AppVersion.values()) {
            pointAtServer(StandInServer.CERTIFICATE, version);
            assertEquals(handlers[version.ordinal()], handler().getClass());
        }
    }

    @Test
    public void protocolIsTheNewestBothSpeak() throws Exception {
        // The server offers v1.2 and v1.3, and after one call the handler is KeyChangeWsHandler,
        // for the newest version both sides speak.
        server.setVersions("v1.2", "v1.3");
        handler().getActivationCode(CLIENT_CODE);
        assertEquals(KeyChangeWsHandler.class, handler().getClass());

        server.setVersions("v0.9");
        pointAtServer(StandInServer.CERTIFICATE, null);
        ClientConfiguration configuration = ConfigurationStore.loadConfiguration(true);
        // A TTL of 0 makes the next call negotiate again. The server now offers only v0.9, which
        // the client does not share, and that gives code 1029.
        configuration.setProtocolTtl(0);
        ConfigurationStore.saveConfiguration(configuration);
        assertRefused(1029, () -> handler().getActivationCode(CLIENT_CODE));
    }

    @Test
    public void transactionIsListedApprovedAndCancelled() throws Exception {
        provision(PIN);
        // Before any transaction exists, the list call returns a polling response.
        assertTrue(handler().getTransactionList() instanceof FmcPollingResponse);

        String approved = server.addTransaction("Payment", "Pay 10 EUR to Shop", false, true);
        assertEquals(approved, approveFirst(PIN));
        assertEquals("APPROVED", server.transactionStatus(approved));

        String cancelled = server.addTransaction("Payment", "Pay 20 EUR to Shop", false, true);
        // The list is fetched first, as it is before approval, and then the new transaction is
        // cancelled by its reference.
        handler().getTransactionList();
        handler().cancelTransactionByReference(cancelled);
        assertEquals("CANCELED", server.transactionStatus(cancelled));
    }

    @Test
    public void beforeV15TheSingleTransactionIsApprovedWithKeyChangeOrCancelled() throws Exception {
        // With v1.4 alone, the handler is FullWsHandler, and approval and cancel take a null
        // reference for the single pending transaction.
        server.setVersions("v1.4");
        provision(PIN);
        assertEquals(FullWsHandler.class, handler().getClass());
        byte[] oldKey = token(FmcTokenUsageEnum.ONLINE).getKey();
        // The key change is queued on the server; the approval below replaces the stored online
        // key.
        server.changeKey();
        String approved = server.addTransaction("Payment", "Pay 10 EUR to Shop", false, true);
        FmcTransactionListResponse list = (FmcTransactionListResponse) handler().getTransactionList();
        assertEquals("Pay 10 EUR to Shop", list.getTransactions().get(0).getTransactionText());
        handler().approveTransactionByReference(PIN, null);
        assertEquals("APPROVED", server.transactionStatus(approved));
        assertFalse(Arrays.equals(oldKey, token(FmcTokenUsageEnum.ONLINE).getKey()));

        String cancelled = server.addTransaction("Payment", "Pay 20 EUR to Shop", false, true);
        handler().getTransactionList();
        handler().cancelTransactionByReference(null);
        assertEquals("CANCELED", server.transactionStatus(cancelled));
    }

    @Test
    public void keyChangeTakesTheNewKeyIntoUse() throws Exception {
        provision(PIN);
        byte[] oldKey = token(FmcTokenUsageEnum.ONLINE).getKey();
        server.changeKey();
        server.addTransaction("Payment", "Pay 10 EUR to Shop", false, true);
        // The approval after changeKey replaces the stored key. The next approval, made with the
        // new key, must be accepted too.
        approveFirst(PIN);
        assertFalse(Arrays.equals(oldKey, token(FmcTokenUsageEnum.ONLINE).getKey()));

        String next = server.addTransaction("Payment", "Pay 30 EUR to Shop", false, true);
        approveFirst(PIN);
        assertEquals("APPROVED", server.transactionStatus(next));
    }

    @Test
    public void secureMessageIsReadWithThePin() throws Exception {
        provision(PIN);
        String reference = server.addTransaction("Message", "Your new card is on its way", true, false);
        FmcTransactionListResponse list = (FmcTransactionListResponse) handler().getTransactionList();
        // A secure message is listed with empty text; the text comes only from
        // readTransactionByReference with the PIN.
        assertEquals("", list.getTransactions().get(0).getTransactionText());

        assertEquals("Your new card is on its way", handler().readTransactionByReference(PIN, reference).getTransactionText());
        // Reading the message marks it APPROVED on the server.
        assertEquals("APPROVED", server.transactionStatus(reference));
    }

    @Test
    public void changedPinSignsAndTheOldOneNoLonger() throws Exception {
        provision(PIN);
        // The change-PIN policy allows up to 8 digits, which covers the five-digit NEW_PIN.
        assertEquals(8, handler().getChangePinPinPolicy().getMax());
        handler().changePin(PIN, NEW_PIN);

        server.addTransaction("Payment", "Pay 10 EUR to Shop", false, true);
        // After the change, the old PIN gives a response the server refuses as WRONG_RESPONSE.
        assertRefused(StandInServer.WRONG_RESPONSE, () -> approveFirst(PIN));
        approveFirst(NEW_PIN);
        assertTrue(server.acceptsOtp(server.activeTokens().get(1), FmcManager.getFmcManager().generateOTPValue(NEW_PIN)));
    }

    @Test
    public void resetPinNeedsTheResetCode() throws Exception {
        provision(PIN);
        String serial = token(FmcTokenUsageEnum.ONLINE).getSerialNumber();
        // The server's reset code for the online token, turned into raw digit values like the
        // PINs.
        byte[] resetCode = digits(server.resetCode(serial));
        // The reset policy is fetched before resetPin, in the order this flow follows here.
        handler().getResetPinPinPolicy();
        assertRefused(StandInServer.WRONG_RESET_CODE, () -> handler().resetPin(digits("11111111"), NEW_PIN));

        handler().resetPin(resetCode, NEW_PIN);
        server.addTransaction("Payment", "Pay 10 EUR to Shop", false, true);
        approveFirst(NEW_PIN);
    }

    /**
     * Maps each character to its digit value, so "105" becomes {1, 0, 5}.
     */
    private static byte[] digits(String code) {
        byte[] result = new byte[code.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) (code.charAt(i) - '0');
        }
        return result;
    }

    @Test
    public void reprovisioningMovesTheTokenToANewProvisioning() throws Exception {
        provision(PIN);
        StoredToken old = token(FmcTokenUsageEnum.ONLINE);
        assertTrue(handler().startReprovisioning(PIN, false));
        // The QR JSON holds tokenSerial, counter and otp.
        String firstQr = handler().generateOtpQr(PIN);
        long counter = new JSONObject(firstQr).getLong("counter");
        // The next OTP comes from the old token for counter + 1 at time (counter + 1) * 30000, so
        // the counter counts 30-second steps. It uses a question of 64 zeros and the HMAC of the
        // serial with the PIN as the PIN hash.
        String nextOtp = ChallengeUtils.computeResponse(old, "0000000000000000000000000000000000000000000000000000000000000000",
                (counter + 1) * 30000, CoreUtils.computeHmac(old.getSerialNumber(), PIN), false, null).getValue();
        String secondQr = new JSONObject().put("tokenSerial", old.getSerialNumber()).put("counter", counter + 1).put("otp", nextOtp).toString();
        // Bumping only the counter of the first QR while keeping its OTP must fail verification,
        // and the real next OTP must pass.
        assertFalse(handler().verifyOtpQr(CLIENT_CODE, firstQr, firstQr.replace("\"counter\":" + counter, "\"counter\":" + (counter + 1))));
        assertTrue(handler().verifyOtpQr(CLIENT_CODE, firstQr, secondQr));

        handler().getActivationCode(CLIENT_CODE);
        handler().getProvisioningPinPolicy();
        // Called twice, the first call returning the polling response as in provision.
        handler().getProvisioningPinPolicy();
        // Finishes with NEW_PIN. The online token then has a new serial, and the server no longer
        // lists the old one.
        handler().verifyReprovisioning(NEW_PIN);
        assertNotEquals(old.getSerialNumber(), token(FmcTokenUsageEnum.ONLINE).getSerialNumber());
        assertFalse(server.activeTokens().contains(old.getSerialNumber()));

        // The old token is written back, and isReprovisioningComplete still reports true.
        ConfigurationStore.saveToken(old);
        assertTrue(handler().isReprovisioningComplete());
    }

    @Test
    public void notificationIdIsRegisteredForTheToken() throws Exception {
        provision(PIN);
        handler().setTokenNotificationId("push-id-1", PIN);
        assertEquals("push-id-1", server.notificationId(token(FmcTokenUsageEnum.ONLINE).getSerialNumber()));
        // A response made with a PIN other than the provisioned one is refused as WRONG_RESPONSE.
        assertRefused(StandInServer.WRONG_RESPONSE, () -> handler().setTokenNotificationId("push-id-2", NEW_PIN));
    }

    @Test
    public void unknownClientCodeAndForeignCertificateAreRefused() throws Exception {
        assertRefused(StandInServer.UNKNOWN_CLIENT_CODE, () -> handler().getActivationCode("DEMO12343"));
        pointAtServer(OTHER_CERTIFICATE, null);
        // The pinned certificate no longer matches the server's, so the call fails with code 5007.
        assertRefused(5007, () -> handler().getActivationCode(CLIENT_CODE));
    }

    @Test
    public void expiredSessionIsRenewedOnceThenTheRetryEnds() throws Exception {
        provision(PIN);
        server.addTransaction("Payment", "Pay 10 EUR to Shop", false, true);
        server.addTransaction("Payment", "Pay 20 EUR to Shop", false, true);
        server.addTransaction("Payment", "Pay 30 EUR to Shop", false, true);
        // Sessions expire before the list and before each approval. Each call still succeeds, so a
        // single expiry is renewed and the call retried.
        server.expireSessions();
        FmcTransactionListResponse list = (FmcTransactionListResponse) handler().getTransactionList();
        for (int i = 0; i < 2; i++) {
            server.expireSessions();
            handler().approveTransactionByReference(PIN, list.getTransactions().get(i).getTransactionReference());
        }

        // Two failures in a row mean the call and its one retry both get SESSION_EXPIRED, which
        // then reaches the caller. This holds for approval and listing alike.
        server.failNext(2, StandInServer.SESSION_EXPIRED);
        assertRefused(StandInServer.SESSION_EXPIRED,
                () -> handler().approveTransactionByReference(PIN, list.getTransactions().get(2).getTransactionReference()));
        server.failNext(2, StandInServer.SESSION_EXPIRED);
        assertRefused(StandInServer.SESSION_EXPIRED, () -> handler().getTransactionList());
    }
}
