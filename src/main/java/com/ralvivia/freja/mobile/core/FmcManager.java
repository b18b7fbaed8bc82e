package com.ralvivia.freja.mobile.core;

import android.content.Context;

import com.ralvivia.freja.mobile.core.configuration.FmcConfiguration;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.touchid.FmcTouchIdManager;
import com.ralvivia.freja.mobile.core.wsHandler.FmcIWSHandler;

import java.io.UnsupportedEncodingException;

/**
 * The entry point of the core: configuration, the web-service handler of the agreed protocol
 * version, the fingerprint manager, and the one-time codes made on the device.
 */
public class FmcManager {

    private static final String TAG = "FmcManager";

    /**
     * The question of one-time codes that answer no challenge, as provisioning's first code uses.
     */
    private static final String NO_CHALLENGE = "0000000000000000000000000000000000000000000000000000000000000000";

    private static final FmcManager INSTANCE = new FmcManager();

    private static Context appContext;

    public static FmcManager getFmcManager() {
        return INSTANCE;
    }

    /**
     * Opens the stored configuration, seeding it from the bundled one on the first start and giving
     * the installation its id, then brings it up to this app version.
     */
    public static void setContext(Context context) throws FmcInternalException, FmcCodeException {
        appContext = context.getApplicationContext();
        ConfigurationStore.init(appContext);
        // What was cached belongs to the files of an earlier context.
        ConfigurationStore.clearCache();
        ClientConfiguration configuration = ConfigurationStore.loadConfiguration(false);
        boolean changed = configuration == null;
        if (changed) {
            configuration = ConfigurationStore.loadDefaultConfiguration();
        }
        if (configuration.getUdid() == null || configuration.getUdid().isEmpty()) {
            configuration.setUdid(Base64Utils.encode(CoreUtils.randomBytes(32)));
            changed = true;
        }
        if (changed) {
            ConfigurationStore.saveConfiguration(configuration);
        }
        ApplicationUpdateManager.checkApplicationUpdate();
    }

    /**
     * Forgets the provisioning: configuration, tokens, sessions and the PIN kept for the fingerprint.
     */
    public static void deleteConfig() throws FmcInternalException {
        ConfigurationStore.deleteConfigFiles();
        SessionCache.getInstance().clearAll();
        new PinKeystore(appContext).clearPin();
    }

    public FmcIWSHandler getFmcWSHandler() throws FmcInternalException {
        try {
            return WsHandlerFactory.getHandler();
        } catch (FmcCodeException e) {
            throw new FmcInternalException(e);
        }
    }

    public FmcTouchIdManager getFmcTouchIdManager(Context context) throws FmcInternalException {
        return new FmcTouchIdManager(context);
    }

    public FmcConfiguration getFmcConfiguration() throws FmcInternalException, FmcCodeException {
        return ConfigurationStore.loadConfiguration(false).buildConfiguration();
    }

    /**
     * Drops the sessions and cached configuration, so the next flow starts afresh.
     */
    public void restart() throws FmcInternalException {
        SessionCache.getInstance().clearAll();
        ConfigurationStore.clearCache();
    }

    /**
     * The offline token's one-time code.
     */
    public String generateOTPValue(byte[] pin) throws FmcInternalException {
        return computeResponse(FmcTokenUsageEnum.OFFLINE, NO_CHALLENGE, pin).getValue();
    }

    /**
     * Signs a transaction text without the server: the online token's response to the text's
     * SHA-256, as an online approval would send it.
     */
    public String approveOfflineTransaction(String transactionText, byte[] pin) throws FmcInternalException {
        try {
            byte[] digest = CryptoUtils.digest(transactionText.getBytes("UTF-8"), MacAlgorithm.HMAC_SHA256);
            return computeResponse(FmcTokenUsageEnum.ONLINE, Base64Utils.encode(digest), pin).getValue();
        } catch (UnsupportedEncodingException e) {
            throw new FmcInternalException(e);
        }
    }

    /**
     * The online token's one-time code.
     */
    public String generateOnlineOtpValue(byte[] pin) throws FmcInternalException {
        return generateOnlineOtpQrValue(pin).getValue();
    }

    /**
     * The online token's one-time code with its time step, as a QR code shows it.
     */
    public TimestampedValue generateOnlineOtpQrValue(byte[] pin) throws FmcInternalException {
        return computeResponse(FmcTokenUsageEnum.ONLINE, NO_CHALLENGE, pin);
    }

    private TimestampedValue computeResponse(FmcTokenUsageEnum usage, String question, byte[] pin) throws FmcInternalException {
        StoredToken token = ConfigurationStore.getToken(usage, false);
        byte[] pinHash = null;
        try {
            pinHash = CoreUtils.computeHmac(token.getSerialNumber(), pin);
            FmcLogManager.d(TAG, "computing " + usage + " one-time code");
            return ChallengeUtils.computeResponse(token, question, System.currentTimeMillis(), pinHash, false, null);
        } finally {
            CoreUtils.wipeBytes(pinHash);
        }
    }
}
