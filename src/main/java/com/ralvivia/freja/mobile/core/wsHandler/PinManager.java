/*
 * Runs the client side of PIN change and PIN reset against the Mass REST service, rewrapping the
 * stored token keys for a new PIN. Each step builds a URL from the configured protocol version and
 * the entry's DNS URL, then posts an EncryptedRequest labelled with cEntry's label through
 * RestClient. Some steps keep their response in the SessionCache for a later step. Change runs
 * getChangePinPolicy then changePin, which reads the cached server time when an online token
 * exists. Reset runs getResetPinPolicy, initResetPin, then resetPin, which reads both cached
 * responses. changePin and resetPin alter token keys in memory while building the request, and
 * save the tokens only after the request returns without throwing.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.Base64Utils;
import com.ralvivia.freja.mobile.core.ChallengeToken;
import com.ralvivia.freja.mobile.core.ChallengeTokenList;
import com.ralvivia.freja.mobile.core.ChallengeUtils;
import com.ralvivia.freja.mobile.core.CipherSuite;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.CoreUtils;
import com.ralvivia.freja.mobile.core.CryptoUtils;
import com.ralvivia.freja.mobile.core.EncryptedPinToken;
import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.ImportedTokenListPayload;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.PinChangeData;
import com.ralvivia.freja.mobile.core.PinChangeItem;
import com.ralvivia.freja.mobile.core.PinTokenList;
import com.ralvivia.freja.mobile.core.ServerConfig;
import com.ralvivia.freja.mobile.core.ServerInfo;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.StatusResponse;
import com.ralvivia.freja.mobile.core.StoredToken;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.TokenUpdateList;
import com.ralvivia.freja.mobile.core.VersionPayload;
import com.ralvivia.freja.mobile.core.ApplicationVersionToken;
import com.ralvivia.freja.mobile.core.HttpMethod;
import com.ralvivia.freja.mobile.core.SessionCache.SessionKey;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.request.EncryptedRequest;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class PinManager {

    private static final String TAG = "k";

    /**
     * URL template. The MASS_PROTOCOL_VERSION marker is replaced by the configured protocol
     * version and one of the paths below is appended. For example, with version value V,
     * INIT_CHANGE_PIN_PATH gives /Mass/rest/mobile/V/initChangePin, which is then prefixed by the
     * endpoint's DNS URL.
     */
    private static final String MASS_ENDPOINT = "/Mass/rest/mobile/<MASS_PROTOCOL>/";
    private static final String MASS_PROTOCOL_VERSION = "<MASS_PROTOCOL>";
    private static final String INIT_CHANGE_PIN_PATH = "initChangePin";
    private static final String RESET_PIN_VERIFY_PATH = "resetpin/verifyResetPin";
    private static final String CHANGE_PIN_PATH = "changePin";
    private static final String RESET_PIN_POLICY_PATH = "resetpin/getPinPolicy";
    private static final String RESET_PIN_INIT_PATH = "resetpin/initResetPin";

    /**
     * Computes an HMAC of rpc (h1) and an HMAC of password (h2), both with the token serial
     * number, concatenates them, encrypts the result with the token's key under AES-256 and
     * Base64-encodes it. pinSize is the byte length of the array passed as password, so a 32-byte
     * hash gives 32. The token's key is only read here, never replaced.
     */
    private static EncryptedPinToken encryptNewPin(StoredToken token, byte[] password, byte[] rpc) throws FmcInternalException {
        byte[] h1 = null;
        byte[] h2 = null;
        byte[] res = null;

        try {
            h1 = CoreUtils.computeHmac(token.getSerialNumber(), rpc);

            if (FmcLogManager.isEnableLoggingDebug()) {
                FmcLogManager.d(TAG, "Rpc hash computed");
            }

            h2 = CoreUtils.computeHmac(token.getSerialNumber(), password);

            if (FmcLogManager.isEnableLoggingDebug()) {
                FmcLogManager.d(TAG, "New pin hash computed");
            }

            // h1 comes first and h2 second. Swapping the arguments changes the layout of the
            // encrypted buffer.
            res = CoreUtils.concatBytes(h1, h2);


            String pinRpcData = Base64Utils.encodeBase64(CryptoUtils.encryptWithKey(token.getKey(), res, CipherSuite.AES_256));

            FmcLogManager.d(TAG, "Rpc and Pin data encrypted");

            int pinSize = password.length;

            return new EncryptedPinToken(token.getSerialNumber(), pinRpcData, pinSize);
        } finally {
            // Runs in finally so the intermediate hashes are wiped even when hashing, encryption
            // or encoding throws. The Base64 string itself is not wiped.
            CoreUtils.wipeBytes(h1);
            CoreUtils.wipeBytePair(h2, res);
        }
    }

    /**
     * Builds one ChallengeToken per item the server returned from initResetPin and matches items
     * to local tokens by serial prefix. Items with neither prefix are skipped, so the result can
     * be shorter than the server's list, or empty. Both getResetPinPolicy and initResetPin must
     * already have cached their responses in this session.
     */
    private static ChallengeTokenList buildResetPinTokens(StoredToken offlineToken, StoredToken onlineToken, SessionCache cacheInstance, byte[] password) throws FmcInternalException {
        List<ChallengeToken> tokenList = new ArrayList<ChallengeToken>();
        TokenUpdateList tokenUpdateList = (TokenUpdateList) cacheInstance.getValue(SessionKey.RESET_PIN_INIT_RESPONSE);

        ServerInfo info = (ServerInfo) cacheInstance.getValue(SessionKey.RESET_PIN__GET_PIN_POLICY_RESPONSE);
        // Online token serials start with "MON", offline ones with "MOF"
        for (PinChangeItem pinChangeItem : tokenUpdateList.getTokenList()) {
            if (pinChangeItem.getSerialNumber().startsWith("MON")) {
                // Online tokens are answered with the server time cached by getResetPinPolicy. The
                // item's old-PIN value arrives Base64-encoded and is decoded before use.
                ChallengeToken eToken = buildResetPinToken(onlineToken, info.getServerTime().getCurrentServerTimeInMillsec(), password, Base64Utils.decodeBase64(pinChangeItem.getOldPinHashEncrypted()));
                tokenList.add(eToken);
                FmcLogManager.d(TAG, "Added online token to resetPin list");
            } else if (pinChangeItem.getSerialNumber().startsWith("MOF")) {
                // Offline tokens use the device clock instead of the server time.
                ChallengeToken eToken = buildResetPinToken(offlineToken, Calendar.getInstance().getTimeInMillis(), password, Base64Utils.decodeBase64(pinChangeItem.getOldPinHashEncrypted()));
                tokenList.add(eToken);
                FmcLogManager.d(TAG, "Added offline token to resetPin list");
            }
        }

        FmcLogManager.d(TAG, "reset Pin token list contains " + tokenList.size() + " tokens");

        return new ChallengeTokenList(tokenList);
    }

    /**
     * Unwraps the token's stored key blob with material the server sent back, then rewraps it
     * under an HMAC of the new PIN hash, and returns the challenge computed with the rewrapped
     * token.
     */
    private static ChallengeToken buildResetPinToken(StoredToken token, long currentServerTime, byte[] newPinHash, byte[] oldPinEnc) throws FmcInternalException {
        String challenge;

        byte[] newPinEnc = null;
        byte[] encryptedDataWithOldKey = null;
        byte[] decryptedDataWithOldKey = null;

        try {
            newPinEnc = CoreUtils.computeHmac(token.getSerialNumber(), newPinHash);

            // Despite its name, encryptedDataWithOldKey holds the decryption of the server's
            // old-PIN value, with the stored key blob as the key. That result then serves as the
            // key that unwraps the blob itself into decryptedDataWithOldKey.
            encryptedDataWithOldKey = CryptoUtils.decryptWithKey(token.getKey(), oldPinEnc, CipherSuite.AES_256);
            decryptedDataWithOldKey = CryptoUtils.decryptWithKey(encryptedDataWithOldKey, token.getKey(), CipherSuite.AES_256);

            // Store the token key re-encrypted under the new PIN
            byte[] newEncryptedKey = CryptoUtils.encryptWithKey(newPinEnc, decryptedDataWithOldKey, CipherSuite.AES_256);
            // setKey mutates the caller's StoredToken. resetPin persists it only after the server
            // call succeeds.
            token.setKey(newEncryptedKey);

            String sdhash = "0000000000000000000000000000000000000000000000000000000000000000";

            // Computed after setKey, so the response uses the token as rewrapped, with newPinEnc
            // as the secret. Moving this above the key swap would change the value sent. The same
            // sdhash string goes into both the computation and the returned ChallengeToken.
            challenge = ChallengeUtils.computeResponse(token, sdhash, currentServerTime, newPinEnc, false, null).getValue();

            return new ChallengeToken(token.getSerialNumber(), sdhash, challenge);
        } finally {
            // Wipes the HMAC and both unwrapped buffers whether or not a step above threw.
            CoreUtils.wipeBytePair(newPinEnc, encryptedDataWithOldKey);
            CoreUtils.wipeBytes(decryptedDataWithOldKey);
        }
    }

    /**
     * Adds the offline token first, then the online one, and skips a null token, so two null
     * tokens give an empty PinTokenList. The online token's time comes from the ServerConfig
     * cached by getChangePinPolicy, so that call must come before changePin whenever an online
     * token exists. The offline token uses System.currentTimeMillis.
     */
    private static PinTokenList buildChangePinTokens(TaggedConfigEntry cEntry, StoredToken offlineToken, StoredToken onlineToken, byte[] newPinHash, byte[] oldPinHash) throws FmcInternalException {
        List<PinChangeData> tokenList = new ArrayList<PinChangeData>();
        if (offlineToken != null) {
            long currentTime = System.currentTimeMillis();
            PinChangeData offlineEData = buildChangePinToken(cEntry, offlineToken, newPinHash, oldPinHash, currentTime);
            tokenList.add(offlineEData);

            FmcLogManager.d(TAG, "Added offline token to token list");
        }
        if (onlineToken != null) {
            SessionCache cacheInstance = SessionCache.getInstance();
            ServerConfig serverConfigResp = (ServerConfig) cacheInstance.getValue(SessionKey.INIT_CHANGE_PIN_RESPONSE);

            PinChangeData onlineEData = buildChangePinToken(cEntry, onlineToken, newPinHash, oldPinHash, serverConfigResp.getServerTime().getCurrentServerTimeInMillsec());
            tokenList.add(onlineEData);

            FmcLogManager.d(TAG, "Added online token to token list");
        }

        FmcLogManager.d(TAG, "Token list contains: " + tokenList.size() + " tokens");

        return new PinTokenList(tokenList);
    }

    private static PinChangeData buildChangePinToken(TaggedConfigEntry cEntry, StoredToken token, byte[] newPinHash, byte[] oldPinHash, long currentServerTime) throws FmcInternalException {
        // oldKey is cEntry's data, the same bytes RestClient.execute receives for the request.
        byte[] oldKey = cEntry.getData();
        String oldPinEnc;

        byte[] newPinEnc = null;
        byte[] newPinRpc = null;
        byte[] encryptedDataWithOldKey = null;

        try {


            newPinEnc = CoreUtils.computeHmac(token.getSerialNumber(), newPinHash);

            // Despite the names, newPinEnc derives from newPinHash and newPinRpc derives from
            // oldPinHash.
            newPinRpc = CoreUtils.computeHmac(token.getSerialNumber(), oldPinHash);

            // The decimal byte length of oldPinHash, so a 32-byte hash gives "32".
            int intPinLength = oldPinHash.length;
            String oldPinLength = Integer.toString(intPinLength);
            oldPinEnc = CryptoUtils.encryptToString(oldKey, newPinRpc, CipherSuite.AES_256);

            String sdhash = "0000000000000000000000000000000000000000000000000000000000000000";
            // dataToSign is computed before the key swap below, so it uses the token's current key
            // with newPinEnc as the secret.
            String dataToSign = ChallengeUtils.computeResponse(token, sdhash, currentServerTime, newPinEnc, false, null).getValue();

            // Unwraps the stored key blob with newPinEnc as the key and rewraps it with newPinRpc.
            // This mutates the caller's token, which changePin saves only after the request
            // succeeds.
            encryptedDataWithOldKey = CryptoUtils.decryptWithKey(newPinEnc, token.getKey(), CipherSuite.AES_256);
            token.setKey(CryptoUtils.encryptWithKey(newPinRpc, encryptedDataWithOldKey, CipherSuite.AES_256));

            // Must stay below setKey because it reflects the rewrapped key and uses newPinRpc as
            // the secret.
            String newEncryptedKey = ChallengeUtils.computeResponse(token, sdhash, currentServerTime, newPinRpc, false, null).getValue();

            return new PinChangeData(token.getSerialNumber(), dataToSign, newEncryptedKey, oldPinEnc, oldPinLength);
        } finally {
            CoreUtils.wipeBytes(encryptedDataWithOldKey);
            CoreUtils.wipeBytePair(newPinEnc, newPinRpc);
        }
    }

    /**
     * Encrypts the new-PIN data for each locally present token, offline first then online, and
     * skips absent ones. Keys are only read here, not replaced, so initResetPin saves nothing.
     * cEntry does not take part in the result.
     */
    private static ImportedTokenListPayload buildInitResetPinTokens(TaggedConfigEntry cEntry, byte[] newPasswordHash, byte[] oldPasswordHash) throws FmcInternalException {
        StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        StoredToken offlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, false);

        List<EncryptedPinToken> tokenList = new ArrayList<EncryptedPinToken>();
        if (offlineToken != null) {
            // newPasswordHash becomes encryptNewPin's password and oldPasswordHash becomes its
            // rpc.
            EncryptedPinToken offlineEData = encryptNewPin(offlineToken, newPasswordHash, oldPasswordHash);
            tokenList.add(offlineEData);

            FmcLogManager.d(TAG, "Added offline token to token list");
        }
        if (onlineToken != null) {
            EncryptedPinToken onlineEData = encryptNewPin(onlineToken, newPasswordHash, oldPasswordHash);
            tokenList.add(onlineEData);

            FmcLogManager.d(TAG, "Added online token to token list");
        }

        FmcLogManager.d(TAG, "Token list contains: " + tokenList.size() + " tokens");

        return new ImportedTokenListPayload(tokenList);
    }

    /**
     * Posts initChangePin with the application version and returns the server's pin policy. The
     * whole ServerConfig is cached under INIT_CHANGE_PIN_RESPONSE because buildChangePinTokens
     * later reads its server time.
     */
    static FmcPinPolicy getChangePinPolicy(TaggedConfigEntry cEntry) throws FmcCodeException, FmcInternalException {
        SessionCache cacheInstance = SessionCache.getInstance();

        MdsEndpoint mdsEndpoint = cEntry.getEntry();
        ClientConfiguration config = ConfigurationStore.loadConfiguration(false);
        String endPoint = MASS_ENDPOINT.replace(MASS_PROTOCOL_VERSION, config.getProtocolVersion().getVersion()) + INIT_CHANGE_PIN_PATH;
        String requestUrl = mdsEndpoint.getDnsUrl() + endPoint;
        FmcLogManager.i(TAG, "Sending request: " + requestUrl);

        ApplicationVersionToken appVersion = new ApplicationVersionToken(config.getApplicationVersion());
        String massIdentifier = cEntry.getLabel();
        EncryptedRequest request = new EncryptedRequest(massIdentifier, appVersion);

        ServerConfig payload = RestClient.execute(cEntry, cEntry.getData(), request, requestUrl, HttpMethod.POST, MassWsClient.defaultHeaders, ServerConfig.class);

        // Replaces any ServerConfig cached by an earlier call, so changePin always uses the most
        // recent one.
        cacheInstance.putValue(SessionKey.INIT_CHANGE_PIN_RESPONSE, payload);
        FmcPinPolicy result = payload.getPinPolicy();
        FmcLogManager.i(TAG, "received pin policy");
        return result;
    }

    /**
     * Final reset step. password is used as the new PIN hash for every token matched in the cached
     * initResetPin response.
     */
    static void resetPin(TaggedConfigEntry cEntry, byte[] password) throws FmcCodeException, FmcInternalException {
        SessionCache cacheInstance = SessionCache.getInstance();
        MdsEndpoint entry = cEntry.getEntry();

        ClientConfiguration config = ConfigurationStore.loadConfiguration(false);
        String endPoint = MASS_ENDPOINT.replace(MASS_PROTOCOL_VERSION, config.getProtocolVersion().getVersion()) + RESET_PIN_VERIFY_PATH;
        String requestUrl = entry.getDnsUrl() + endPoint;
        FmcLogManager.i(TAG, "Sending request: " + requestUrl);

        // Both tokens are loaded even if the server's list names only one of them.
        StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, true);
        StoredToken offlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, true);
        // This call rewrites the tokens' keys in memory. They are written to storage only after
        // execute returns.
        ChallengeTokenList list = buildResetPinTokens(offlineToken, onlineToken, cacheInstance, password);
        String massIdentifier = cEntry.getLabel();

        EncryptedRequest request = new EncryptedRequest(massIdentifier, list);

        StatusResponse payload = RestClient.execute(cEntry, cEntry.getData(), request, requestUrl, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        // Only an exception from execute stops the save below. The status value is logged, not
        // checked.
        FmcLogManager.d(TAG, "reset pin status: " + payload.getStatus());

        // A token is saved if it was loaded, so a token that no item matched is written back
        // unchanged.
        if (offlineToken != null) {
            ConfigurationStore.saveToken(offlineToken);
        }

        if (onlineToken != null) {
            ConfigurationStore.saveToken(onlineToken);
        }

        FmcLogManager.i(TAG, "pin reset successfully");
    }

    /**
     * The token keys are replaced in memory while the request is built. If execute throws, the
     * stored tokens keep their old keys.
     */
    static void changePin(TaggedConfigEntry cEntry, byte[] newPasswordHash, byte[] oldPasswordHash) throws FmcCodeException, FmcInternalException {
        MdsEndpoint entry = cEntry.getEntry();

        ClientConfiguration config = ConfigurationStore.loadConfiguration(false);
        String endPoint = MASS_ENDPOINT.replace(MASS_PROTOCOL_VERSION, config.getProtocolVersion().getVersion()) + CHANGE_PIN_PATH;
        String requestUrl = entry.getDnsUrl() + endPoint;
        FmcLogManager.i(TAG, "Sending request: " + requestUrl);

        StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, true);
        StoredToken offlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.OFFLINE, true);
        // Both token keys are rewritten inside this call. If it throws after the offline token is
        // rebuilt, that token is already changed in memory but nothing is saved.
        PinTokenList list = buildChangePinTokens(cEntry, offlineToken, onlineToken, newPasswordHash, oldPasswordHash);
        EncryptedRequest request = new EncryptedRequest(cEntry.getLabel(), list);

        StatusResponse payload = RestClient.execute(cEntry, cEntry.getData(), request, requestUrl, HttpMethod.POST, MassWsClient.defaultHeaders, StatusResponse.class);

        // As in resetPin, the status is only logged, and only an exception from execute keeps the
        // tokens below from being saved.
        FmcLogManager.d(TAG, "change pin status: " + payload.getStatus());

        if (offlineToken != null) {
            ConfigurationStore.saveToken(offlineToken);
        }

        if (onlineToken != null) {
            ConfigurationStore.saveToken(onlineToken);
        }

        FmcLogManager.i(TAG, "pin changed");
    }

    /**
     * Posts getPinPolicy with the application version and returns the policy. The ServerInfo is
     * cached because its server time drives the online token's response in resetPin.
     */
    static FmcPinPolicy getResetPinPolicy(TaggedConfigEntry cEntry) throws FmcCodeException, FmcInternalException {
        SessionCache cacheInstance = SessionCache.getInstance();
        MdsEndpoint entry = cEntry.getEntry();

        ClientConfiguration config = ConfigurationStore.loadConfiguration(false);
        String endPoint = MASS_ENDPOINT.replace(MASS_PROTOCOL_VERSION, config.getProtocolVersion().getVersion()) + RESET_PIN_POLICY_PATH;
        String requestUrl = entry.getDnsUrl() + endPoint;
        FmcLogManager.i(TAG, "Sending request: " + requestUrl);

        VersionPayload versionPayload = new VersionPayload(config.getApplicationVersion());
        EncryptedRequest request = new EncryptedRequest(cEntry.getLabel(), versionPayload);

        ServerInfo payload = RestClient.execute(cEntry, cEntry.getData(), request, requestUrl, HttpMethod.POST, MassWsClient.defaultHeaders, ServerInfo.class);


        cacheInstance.putValue(SessionKey.RESET_PIN__GET_PIN_POLICY_RESPONSE, payload);
        FmcPinPolicy result = payload.getPinPolicy();
        FmcLogManager.i(TAG, "received pin policy");
        return result;
    }

    /**
     * Takes the old hash before the new one, while buildInitResetPinTokens takes the new hash
     * first. The call below passes them in that order.
     */
    static void initResetPin(TaggedConfigEntry cEntry, byte[] oldPasswordHash, byte[] newPasswordHash) throws FmcCodeException, FmcInternalException {
        SessionCache cacheInstance = SessionCache.getInstance();
        MdsEndpoint entry = cEntry.getEntry();

        ClientConfiguration config = ConfigurationStore.loadConfiguration(false);
        String endPoint = MASS_ENDPOINT.replace(MASS_PROTOCOL_VERSION, config.getProtocolVersion().getVersion()) + RESET_PIN_INIT_PATH;
        String requestUrl = entry.getDnsUrl() + endPoint;
        FmcLogManager.i(TAG, "Sending request: " + requestUrl);

        ImportedTokenListPayload list = buildInitResetPinTokens(cEntry, newPasswordHash, oldPasswordHash);
        EncryptedRequest request = new EncryptedRequest(cEntry.getLabel(), list);

        TokenUpdateList payload = RestClient.execute(cEntry, cEntry.getData(), request, requestUrl, HttpMethod.POST, MassWsClient.defaultHeaders, TokenUpdateList.class);

        // The cached TokenUpdateList tells resetPin which tokens to rewrap and carries each
        // token's encrypted old-PIN value.
        cacheInstance.putValue(SessionKey.RESET_PIN_INIT_RESPONSE, payload);
        cacheInstance.putValue(SessionKey.NEW_PIN_DATA, newPasswordHash);

        FmcLogManager.i(TAG, "received pin policy");
    }
}
