/*
 * Drives the client side of token provisioning and reprovisioning against the MDS and Mass REST
 * services. It fetches a mass list, requests an activation code and token parameters, derives
 * per-token keys and first OTPs, and saves the tokens and mass list into the stored configuration
 * once the server accepts them. Steps hand data to each other through the SessionCache singleton:
 * the mass-list step stores GET_MASS_LIST_RESPONSE, requestActivationCode stores
 * GET_ACTIVATION_CODE_RESPONSE for requestTokenParams, which stores GET_TOKEN_PARAMETERS_RESPONSE,
 * and the verify methods read and then remove the mass list and token parameters. Provisioning
 * calls must therefore come in that order. Each request is POSTed through RestClient with the
 * shared JSON header, and each Mass URL is built from the entry's DNS URL plus the configured
 * protocol version.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import androidx.annotation.NonNull;

import com.ralvivia.freja.mobile.core.Base64Utils;
import com.ralvivia.freja.mobile.core.CertificateInfo;
import com.ralvivia.freja.mobile.core.CipherSuite;
import com.ralvivia.freja.mobile.core.CodeHolder;
import com.ralvivia.freja.mobile.core.CoreUtils;
import com.ralvivia.freja.mobile.core.CredentialPair;
import com.ralvivia.freja.mobile.core.CryptoUtils;
import com.ralvivia.freja.mobile.core.ActivationCodePayload;
import com.ralvivia.freja.mobile.core.ChallengeUtils;
import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.DataSerializer;
import com.ralvivia.freja.mobile.core.ErrorCode;
import com.ralvivia.freja.mobile.core.FlowType;
import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.JsonMapper;
import com.ralvivia.freja.mobile.core.JsonSerializer;
import com.ralvivia.freja.mobile.core.MassDnsIdentifier;
import com.ralvivia.freja.mobile.core.MassResponse;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.OtpPairResponse;
import com.ralvivia.freja.mobile.core.OtpPayload;
import com.ralvivia.freja.mobile.core.OtpToken;
import com.ralvivia.freja.mobile.core.ProcessState;
import com.ralvivia.freja.mobile.core.ReprovisioningStateHolder;
import com.ralvivia.freja.mobile.core.ServerSyncData;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.StatusResponse;
import com.ralvivia.freja.mobile.core.StoredToken;
import com.ralvivia.freja.mobile.core.StringPair;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.TimestampedValue;
import com.ralvivia.freja.mobile.core.TokenListPayload;
import com.ralvivia.freja.mobile.core.TokenListWithSerial;
import com.ralvivia.freja.mobile.core.TokenResponse;
import com.ralvivia.freja.mobile.core.TokenSerialPayload;
import com.ralvivia.freja.mobile.core.TokenSettings;
import com.ralvivia.freja.mobile.core.TokenVerificationResult;
import com.ralvivia.freja.mobile.core.UdidIdentifier;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.HttpMethod;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.request.EncryptedRequest;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.provisioning.response.ActivationCodeResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.provisioning.response.DefaultTokenResponse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * All members are static, so the only shared state is defaultHeaders and the SessionCache
 * singleton.
 */
class MassWsClient {

    /**
     * Tag passed to every FmcLogManager call in this class.
     */
    private static final String logTag = "j";

    /**
     * Header list passed to every RestClient call here. It holds one Content-Type entry declaring
     * a JSON body, and because it is a static mutable list, anything added to it would be sent on
     * all later requests.
     */
    static final List<CredentialPair> defaultHeaders;

    static {
        defaultHeaders = new ArrayList<>();
        defaultHeaders.add(new StringPair("Content-Type", "application/json"));
    }

    /**
     * Picks the MDS lookup by source and stores the result under GET_MASS_LIST_RESPONSE,
     * overwriting any earlier list. A null response, whether the call returned null or the source
     * matched neither branch, becomes an FmcInternalException, so this path never caches a null
     * list.
     */
    private static void requestMassList(MassListSource massListSource, SessionCache sessionCache, MdsEndpoint mdsEndpoint, String id) throws FmcInternalException, FmcCodeException {
        MassResponse massResponse = null;
        if (massListSource.equals(MassListSource.CLIENT_CODE)) {
            massResponse = requestMassListByClientCode(mdsEndpoint, id);
        } else if (massListSource.equals(MassListSource.DNS_NAME)) {
            massResponse = requestMassListByDnsName(mdsEndpoint, id);
        }
        if(massResponse == null) {
            throw new FmcInternalException("Can get mass list only if provided clientCode or dnsName");
        }
        sessionCache.putValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE, massResponse);
    }

    /**
     * Converts the same certificate list twice, once per FlowType, and replaces both mass lists on
     * the given configuration. It does not save, so each caller here calls
     * ConfigurationStore.saveConfiguration afterwards.
     */
    private static void applyMassList(List<CertificateInfo> massList, ClientConfiguration clientConfig) throws FmcInternalException {
        clientConfig.setProvisioningMasses(DataSerializer.toMassEntries(FlowType.PROVISIONING, massList));
        clientConfig.setTransactionMasses(DataSerializer.toMassEntries(FlowType.TRANSACTION, massList));
    }

    /**
     * Both strings are parsed as OtpToken JSON, the type generateOnlineOtpQrData serializes. The
     * pair is rejected locally unless the second counter is exactly one more than the first;
     * otherwise the first token's serial and both OTPs go to the reprovisioning verifyOtpQr
     * endpoint. Only the exact status text SUCCESS gives a true result; any other status gives
     * false rather than an exception, while request failures surface from RestClient.
     */
    public static TokenVerificationResult verifyOtpQr(TaggedConfigEntry taggedEntry, String firstQrData, String secondQrData)
            throws FmcCodeException, FmcInternalException {
        final OtpToken firstToken = JsonMapper.fromJson(firstQrData, OtpToken.class);
        final OtpToken secondToken = JsonMapper.fromJson(secondQrData, OtpToken.class);

        if (!isConsecutiveCounter(firstToken, secondToken)) {
            throw new FmcInternalException("QR Codes are not consecutive");
        }

        ClientConfiguration clientConfig = ConfigurationStore.loadConfiguration(false);
        StatusResponse verifyOtpQrResponse;
        final String tokenSerial = firstToken.getTokenSerial();
        final MdsEndpoint mdsEndpoint = taggedEntry.getEntry();
        // The replace applies only to the middle path literal, before concatenation. With a
        // protocol version of, say, 2, the URL becomes the DNS URL plus
        // /Mass/rest/mobile/2/reprovisioning/verifyOtpQr.
        final String url = mdsEndpoint.getDnsUrl()
                + "/Mass/rest/mobile/<MASS_PROTOCOL>/reprovisioning/".replace("<MASS_PROTOCOL>", clientConfig.getProtocolVersion().getVersion())
                + "verifyOtpQr";
        FmcLogManager.i(logTag, "Sending request: " + url);

        // As in every Mass call here, the entry's label goes into the request and its data is
        // handed to RestClient.
        final EncryptedRequest request = new EncryptedRequest(taggedEntry.getLabel(), new OtpPairResponse(firstToken.getTokenSerial(), firstToken.getOtp(), secondToken.getOtp()));
        verifyOtpQrResponse = RestClient.execute(taggedEntry, taggedEntry.getData(), request, url, HttpMethod.POST, defaultHeaders, StatusResponse.class);

        FmcLogManager.d(logTag, "Verify OTP QR data status: " + verifyOtpQrResponse.getStatus());
        boolean tokenVerificationStatus = verifyOtpQrResponse.getStatus().equals("SUCCESS");
        return new TokenVerificationResult(tokenSerial, tokenVerificationStatus);
    }

    /**
     * Adds the serial of the token being replaced to the list built by buildTokens; storedTokens
     * is filled as a side effect.
     */
    private static TokenListWithSerial buildTokenResponse(byte[] entryKey, List<StoredToken> storedTokens, TaggedConfigEntry taggedEntry, String tokenSerial)
            throws FmcInternalException {
        List<TokenResponse> tokens = buildTokens(entryKey, storedTokens, taggedEntry);
        return new TokenListWithSerial(tokens, tokenSerial);
    }

    /**
     * Precondition: requestTokenParams must have cached a ServerSyncData under
     * GET_TOKEN_PARAMETERS_RESPONSE, or the cast value is null and the first access fails. For
     * each server token, it appends a TokenResponse to the returned list and a StoredToken to the
     * caller's storedTokens at the same position, so index i in both refers to the same serial.
     * Both verify methods persist storedTokens only after the server call returns.
     */
    private static List<TokenResponse> buildTokens(byte[] entryKey, List<StoredToken> storedTokens, TaggedConfigEntry taggedEntry) throws FmcInternalException {
        final byte[] sessionKey = taggedEntry.getData();
        final ServerSyncData serverSyncData = (ServerSyncData) SessionCache.getInstance().getValue(SessionCache.SessionKey.GET_TOKEN_PARAMETERS_RESPONSE);
        List<TokenResponse> tokenList = new ArrayList<>(serverSyncData.getTokenList().size());
        // Declared outside the loop so the finally block can wipe the key of an iteration that
        // threw before reaching the per-iteration wipe.
        byte[] decryptionKey = null;
        try {
            for (TokenSettings currentToken : serverSyncData.getTokenList()) {
                // The per-token key is an HMAC of the token's serial number under entryKey, so
                // each token gets a different key from the same entryKey.
                decryptionKey = CoreUtils.computeHmac(currentToken.getSerialNumber(), entryKey);
                final byte[] decodedStaticKey = Base64Utils.decode(currentToken.getKey());
                // Re-encrypts the Base64-decoded static key using the session key and the
                // per-token key. StoredToken keeps the result, and the ICV and first OTP are
                // computed from it.
                final byte[] tokenStaticKey = CryptoUtils.reencrypt(sessionKey, decodedStaticKey, decryptionKey, CipherSuite.AES_256);
                String icv = ChallengeUtils.computeEncryptedOtp(tokenStaticKey, currentToken.getOcraSuite(), decryptionKey);
                FmcTokenUsageEnum usage = FmcTokenUsageEnum.getUsage4String(currentToken.getUsage());
                StoredToken storedToken = new StoredToken(currentToken.getSerialNumber(), usage, currentToken.getOcraSuite(), tokenStaticKey, icv);

                long counter;
                // OFFLINE tokens take the device clock, and any other usage takes the server time
                // carried in ServerSyncData. The first OTP of an online token is therefore
                // computed at the server's time, not the device's.
                if (FmcTokenUsageEnum.OFFLINE == storedToken.getUsage()) {
                    counter = System.currentTimeMillis();
                    FmcLogManager.d(logTag, "OFFLINE time: " + counter);
                } else {
                    counter = serverSyncData.getServerTime().getCurrentServerTimeInMillsec();
                    FmcLogManager.d(logTag, "ONLINE adjusted server time: " + counter);
                }
                // The challenge literal here and the one sent in the TokenResponse below are the
                // same text. Changing one without the other would send an OTP computed over a
                // different challenge than the one reported.
                final String firstOtp = ChallengeUtils.computeResponse(storedToken, "0000000000000000000000000000000000000000000000000000000000000000", counter, decryptionKey, true, null).getValue();

                // The result of encryptToString over the session key and the per-token key is what
                // gets sent in the field named encryptedPinHash.
                String encryptedPinHash = CryptoUtils.encryptToString(sessionKey, decryptionKey, CipherSuite.AES_256);
                // The byte length of entryKey is sent as a decimal string; for example, a 6-byte
                // entryKey sends "6".
                final int pinLength = entryKey.length;
                TokenResponse newToken = new TokenResponse(currentToken.getSerialNumber(), "0000000000000000000000000000000000000000000000000000000000000000",
                        firstOtp, encryptedPinHash, Integer.toString(pinLength));

                tokenList.add(newToken);
                storedTokens.add(storedToken);
                // Wipes this iteration's key once it is no longer needed; the finally block covers
                // an exception thrown mid-iteration.
                CoreUtils.wipeBytes(decryptionKey);
            }
        } finally {
            CoreUtils.wipeBytes(decryptionKey);
        }
        return tokenList;
    }

    /**
     * Example: counters 41 and 42 pass, while 42 then 41, or 41 twice, fail. The comparison is
     * done in long arithmetic.
     */
    private static boolean isConsecutiveCounter(OtpToken firstToken, OtpToken secondToken) {
        return secondToken.getCounter() == firstToken.getCounter() + 1L;
    }

    /**
     * Asks the second MDS endpoint first and falls back to the primary one. For example, an SSL
     * establishment failure on the second endpoint leads to one attempt on the primary endpoint,
     * and that attempt's own failure propagates to the caller unchanged. An FmcCodeException with
     * a code other than the two SSL ones is rethrown without trying the primary endpoint.
     */
    private static void fetchMassList(MassListSource source, ClientConfiguration clientConfig, SessionCache sessionCache, String clientCodeOrDnsName)
            throws FmcInternalException, FmcCodeException {
        MdsEndpoint secondMdsEndpoint = new MdsEndpoint(clientConfig.getSecondMdsEndpoint());
        try {
            requestMassList(source, sessionCache, secondMdsEndpoint, clientCodeOrDnsName);
        } catch (Exception exc) {
            // only SSL problems of a code exception allow falling back; any other exception falls back too
            if (exc instanceof FmcCodeException) {
                int errorCode = ((FmcCodeException) exc).getCode();
                if (errorCode != ErrorCode.ERROR_CERTIFICATE_VALIDATION_FAILED.getCode() && errorCode != ErrorCode.ERROR_SSL_CANNOT_BE_ESTABLISHED.getCode()) {
                    throw exc;
                }
            }
            FmcLogManager.e(logTag, "MDS: '" + secondMdsEndpoint.getDnsUrl() + "' is unavailable or there is some problem to connect to it", exc);
            requestMassList(source, sessionCache, new MdsEndpoint(clientConfig.getMdsEndpoint()), clientCodeOrDnsName);
        }
        FmcLogManager.i(logTag, "received mass list");
    }

    /**
     * Unlike the Mass calls, this MDS lookup carries no label in the request and passes null to
     * RestClient instead of entry data. The TaggedConfigEntry is built fresh from the MdsEndpoint.
     */
    private static MassResponse requestMassListByClientCode(MdsEndpoint mdsEndpoint, String clientCode) throws FmcCodeException, FmcInternalException {
        final TaggedConfigEntry taggedEntry = new TaggedConfigEntry(mdsEndpoint);
        final String url = mdsEndpoint.getDnsUrl()
                + "/MassDirectoryService/rest/mobile/getMassList";
        FmcLogManager.i(logTag, "Sending request: " + url);
        final CodeHolder codeHolder = new CodeHolder(clientCode);
        final EncryptedRequest request = new EncryptedRequest(null, codeHolder);

        return RestClient.execute(taggedEntry, null, request, url, HttpMethod.POST, defaultHeaders, MassResponse.class);
    }

    /**
     * Same as the client-code lookup, but it sends the DNS name to getMassListForDnsName; the
     * local named codeHolder holds a MassDnsIdentifier here.
     */
    private static MassResponse requestMassListByDnsName(MdsEndpoint mdsEndpoint, String dnsName) throws FmcCodeException, FmcInternalException {
        final TaggedConfigEntry taggedEntry = new TaggedConfigEntry(mdsEndpoint);
        final String url = mdsEndpoint.getDnsUrl()
                + "/MassDirectoryService/rest/mobile/getMassListForDnsName";
        FmcLogManager.i(logTag, "Sending request: " + url);
        final MassDnsIdentifier codeHolder = new MassDnsIdentifier(dnsName);
        final EncryptedRequest request = new EncryptedRequest(null, codeHolder);

        return RestClient.execute(taggedEntry, null, request, url, HttpMethod.POST, defaultHeaders, MassResponse.class);
    }

    /**
     * Sends the OTP, token serial and default-token flag to the reprovisioning startReprovisioning
     * endpoint, and returns true only for the exact status SUCCESS. It neither reads nor writes
     * the SessionCache.
     */
    static boolean startReprovisioning(TaggedConfigEntry taggedEntry, String otp, String serialNumber, boolean isDefaultToken)
            throws FmcCodeException, FmcInternalException {
        final ClientConfiguration clientConfiguration = ConfigurationStore.loadConfiguration(false);
        final MdsEndpoint mdsEndpoint = taggedEntry.getEntry();
        final String url = mdsEndpoint.getDnsUrl()
                + "/Mass/rest/mobile/<MASS_PROTOCOL>/reprovisioning/".replace("<MASS_PROTOCOL>", clientConfiguration.getProtocolVersion().getVersion())
                + "startReprovisioning";
        FmcLogManager.i(logTag, "Sending request: " + url);

        final OtpPayload otpPayload = new OtpPayload(otp, serialNumber, isDefaultToken);
        final EncryptedRequest request = new EncryptedRequest(taggedEntry.getLabel(), otpPayload);
        final StatusResponse startReprovisioning = RestClient.execute(taggedEntry, taggedEntry.getData(), request, url, HttpMethod.POST, defaultHeaders,
                StatusResponse.class);

        FmcLogManager.d(logTag, "Start reprovisioning status: " + startReprovisioning.getStatus());
        return startReprovisioning.getStatus().equals("SUCCESS");
    }

    /**
     * Final provisioning step. It needs a mass list under GET_MASS_LIST_RESPONSE (from
     * loadMassList or refreshDnsMassList) and token parameters under GET_TOKEN_PARAMETERS_RESPONSE
     * (from requestTokenParams). Tokens are built and sent first, and they are saved only if
     * RestClient returns, so a rejected or failed request persists nothing.
     */
    static void verifyProvisioningOtp(TaggedConfigEntry taggedEntry, byte[] entryKey)
            throws FmcCodeException, FmcInternalException {
        final ClientConfiguration clientConfiguration = ConfigurationStore.loadConfiguration(false);
        final SessionCache sessionCache = SessionCache.getInstance();
        final MdsEndpoint mdsEndpoint = taggedEntry.getEntry();
        final String provisioningUrl = mdsEndpoint.getDnsUrl()
                + "/Mass/rest/mobile/<MASS_PROTOCOL>/provisioning/".replace("<MASS_PROTOCOL>", clientConfiguration.getProtocolVersion().getVersion())
                + "verifyOTP";
        FmcLogManager.i(logTag, "Sending request: " + provisioningUrl);

        final List<StoredToken> storedTokens = new ArrayList<>();
        final TokenListPayload provisioningTokenList = buildProvisioningTokens(entryKey, storedTokens, taggedEntry);
        final EncryptedRequest request = new EncryptedRequest(taggedEntry.getLabel(), provisioningTokenList);
        final DefaultTokenResponse defaultTokenResponse = RestClient.execute(taggedEntry, taggedEntry.getData(), request, provisioningUrl, HttpMethod.POST,
                defaultHeaders, DefaultTokenResponse.class);

        for (StoredToken token : storedTokens) {
            ConfigurationStore.saveToken(token);
        }
        // The configuration is reloaded with the true flag, changed, then saved, the same pattern
        // refreshDnsMassList uses. The default token usage comes from the server response and the
        // masses from the cached list.
        ClientConfiguration clientConfig = ConfigurationStore.loadConfiguration(true);
        clientConfig.setDefaultToken(defaultTokenResponse.getDefaultTokenUsage());
        MassResponse massResponse = (MassResponse) sessionCache.getValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
        applyMassList(massResponse.getMassList(), clientConfig);
        ConfigurationStore.saveConfiguration(clientConfig);
        // Both cache entries are consumed here, so a second verify call without repeating the
        // earlier steps would fail when reading them.
        sessionCache.removeValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
        ServerSyncData serverSyncData = (ServerSyncData) sessionCache.removeValue(SessionCache.SessionKey.GET_TOKEN_PARAMETERS_RESPONSE);
        // Clears the Base64 static key on each TokenSettings of the removed object, so the key
        // text no longer stays reachable through it.
        for (int i = 0; i < serverSyncData.getTokenList().size(); i++) {
            serverSyncData.getTokenList().get(i).setKey(null);
        }
        FmcLogManager.i(logTag, "provisioning verified");
    }

    /**
     * Reprovisioning counterpart of verifyProvisioningOtp, with the same cache preconditions and
     * save order. It also uses the old token serial cached under REPROVISIONING_OLD_TOKEN_SERIAL,
     * which is sent along with the new tokens and removed at the end.
     */
    public static void verifyReprovisioningOtp(TaggedConfigEntry taggedEntry, byte[] entryKey)
            throws FmcCodeException, FmcInternalException {
        final ClientConfiguration clientConfiguration = ConfigurationStore.loadConfiguration(false);
        final SessionCache sessionCache = SessionCache.getInstance();
        final MdsEndpoint mdsEndpoint = taggedEntry.getEntry();
        final String reprovisioningUrl = mdsEndpoint.getDnsUrl()
                + "/Mass/rest/mobile/<MASS_PROTOCOL>/reprovisioning/".replace("<MASS_PROTOCOL>", clientConfiguration.getProtocolVersion().getVersion())
                + "verifyOTP";
        FmcLogManager.i(logTag, "Sending request: " + reprovisioningUrl);

        // loadMassList keeps this value across its cache reset, so it survives that mass-list
        // step; refreshDnsMassList, by contrast, clears it.
        String oldTokenSerial = (String) SessionCache.getInstance().getValue(SessionCache.SessionKey.REPROVISIONING_OLD_TOKEN_SERIAL);

        final List<StoredToken> storedTokens = new ArrayList<>();
        final TokenListWithSerial reprovisioningTokenList = buildTokenResponse(entryKey, storedTokens, taggedEntry, oldTokenSerial);

        final EncryptedRequest request = new EncryptedRequest(taggedEntry.getLabel(), reprovisioningTokenList);

        final DefaultTokenResponse defaultTokenResponse = RestClient.execute(taggedEntry, taggedEntry.getData(), request, reprovisioningUrl, HttpMethod.POST,
                defaultHeaders, DefaultTokenResponse.class);

        for (StoredToken token : storedTokens) {
            ConfigurationStore.saveToken(token);
        }
        ClientConfiguration clientConfig = ConfigurationStore.loadConfiguration(true);
        clientConfig.setDefaultToken(defaultTokenResponse.getDefaultTokenUsage());
        MassResponse massResponse = (MassResponse) sessionCache.getValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
        applyMassList(massResponse.getMassList(), clientConfig);
        ConfigurationStore.saveConfiguration(clientConfig);
        sessionCache.removeValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
        ServerSyncData serverSyncData = (ServerSyncData) sessionCache.removeValue(SessionCache.SessionKey.GET_TOKEN_PARAMETERS_RESPONSE);
        for (int i = 0; i < serverSyncData.getTokenList().size(); i++) {
            serverSyncData.getTokenList().get(i).setKey(null);
        }
        // Removed last, after the configuration is saved, so if anything above throws, the serial
        // stays cached.
        sessionCache.removeValue(SessionCache.SessionKey.REPROVISIONING_OLD_TOKEN_SERIAL);
        FmcLogManager.i(logTag, "reprovisioning verified");
    }

    /**
     * Asks the server for the reprovisioning state of a token serial. Objects.equals keeps a null
     * state from throwing: null, or any state other than the name of ProcessState.COMPLETED, gives
     * false.
     */
    public static boolean isReprovisioningCompleted(TaggedConfigEntry taggedEntry, String tokenSerial) throws FmcCodeException, FmcInternalException {
        final ClientConfiguration clientConfig = ConfigurationStore.loadConfiguration(false);
        final MdsEndpoint mdsEndpoint = taggedEntry.getEntry();
        final String url = mdsEndpoint.getDnsUrl()
                + "/Mass/rest/mobile/<MASS_PROTOCOL>/reprovisioning/".replace("<MASS_PROTOCOL>", clientConfig.getProtocolVersion().getVersion())
                + "getReprovisioningState";
        FmcLogManager.i(logTag, "Sending request: " + url);
        EncryptedRequest request = new EncryptedRequest(taggedEntry.getLabel(), new TokenSerialPayload(tokenSerial));
        ReprovisioningStateHolder reprovisioningState = RestClient.execute(taggedEntry, taggedEntry.getData(), request, url, HttpMethod.POST, defaultHeaders,
                ReprovisioningStateHolder.class);
        FmcLogManager.d(logTag, "Reprovisioning state response: " + reprovisioningState.getReprovisioningState());
        return Objects.equals(reprovisioningState.getReprovisioningState(), ProcessState.COMPLETED.name());
    }

    /**
     * Gets an OTP value and timestamp for the given PIN from FmcManager, and serializes them with
     * the serial as OtpToken JSON decoded as UTF-8. This is the text verifyOtpQr parses back.
     */
    @NonNull
    static String generateOnlineOtpQrData(byte[] pin, String tokenSerial) throws FmcCodeException, FmcInternalException {
        final TimestampedValue timestampedValue = FmcManager.getFmcManager().generateOnlineOtpQrValue(pin);
        final OtpToken otpToken = new OtpToken(tokenSerial, timestampedValue.getValue(), timestampedValue.getTimestamp());
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        JsonSerializer.writeObject(otpToken, byteArrayOutputStream);
        String data = new String(byteArrayOutputStream.toByteArray(), StandardCharsets.UTF_8);
        // The full JSON, OTP value included, reaches the log only when verbose logging is enabled.
        if (FmcLogManager.isEnableLoggingVerbose()) {
            FmcLogManager.v(logTag, "obj = " + OtpToken.class.getSimpleName() + " data = " + data);
        }
        return data;
    }

    /**
     * Sends the configured UDID to getActivationCode and caches the whole response under
     * GET_ACTIVATION_CODE_RESPONSE, which requestTokenParams reads next. The caller gets only the
     * code string.
     */
    static String requestActivationCode(TaggedConfigEntry taggedConfigEntry) throws FmcCodeException, FmcInternalException {
        final SessionCache sessionCache = SessionCache.getInstance();
        final MdsEndpoint mdsEndpoint = taggedConfigEntry.getEntry();
        final String hashedUdid;
        final ClientConfiguration clientConfiguration = ConfigurationStore.loadConfiguration(false);
        final String url = mdsEndpoint.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/provisioning/".replace("<MASS_PROTOCOL>", clientConfiguration.getProtocolVersion().getVersion()) + "getActivationCode";
        FmcLogManager.i(logTag, "Sending request: " + url);
        hashedUdid = clientConfiguration.getUdid();
        final UdidIdentifier udidIdentifier = new UdidIdentifier(hashedUdid);
        final EncryptedRequest request = new EncryptedRequest(taggedConfigEntry.getLabel(), udidIdentifier);
        final ActivationCodeResponse activationCodeResponse = RestClient.execute(taggedConfigEntry, taggedConfigEntry.getData(), request, url, HttpMethod.POST,
                defaultHeaders, ActivationCodeResponse.class);

        FmcLogManager.i(logTag, "received activation code");
        sessionCache.putValue(SessionCache.SessionKey.GET_ACTIVATION_CODE_RESPONSE, activationCodeResponse);
        return activationCodeResponse.getActivationCode();
    }

    /**
     * Provisioning counterpart of buildTokenResponse: it builds the same token list but without an
     * old serial.
     */
    private static TokenListPayload buildProvisioningTokens(byte[] entryKey, List<StoredToken> storedTokens, TaggedConfigEntry taggedEntry)
            throws FmcInternalException {
        final List<TokenResponse> tokenList = buildTokens(entryKey, storedTokens, taggedEntry);
        return new TokenListPayload(tokenList);
    }

    /**
     * Precondition: requestActivationCode must have cached its response, or the cached value is
     * null and reading the code fails. The answer is either token parameters or a polling
     * response. For parameters, the whole ServerSyncData is cached for buildTokens and only its
     * pin policy is returned; otherwise the FmcPollingResponse itself is returned, so callers must
     * check the returned type.
     */
    static Object requestTokenParams(TaggedConfigEntry taggedConfigEntry) throws FmcCodeException, FmcInternalException {
        final SessionCache sessionCache = SessionCache.getInstance();
        final MdsEndpoint mdsEndpoint = taggedConfigEntry.getEntry();
        final ClientConfiguration clientConfiguration = ConfigurationStore.loadConfiguration(false);
        final String url = mdsEndpoint.getDnsUrl() + "/Mass/rest/mobile/<MASS_PROTOCOL>/provisioning/".replace("<MASS_PROTOCOL>", clientConfiguration.getProtocolVersion().getVersion())
                + "getTokenParams";
        FmcLogManager.i(logTag, "Sending request: " + url);
        final ActivationCodeResponse activationCodeResponse = (ActivationCodeResponse) sessionCache.getValue(SessionCache.SessionKey.GET_ACTIVATION_CODE_RESPONSE);
        final ActivationCodePayload activationCodePayload = new ActivationCodePayload(activationCodeResponse.getActivationCode());
        final EncryptedRequest request = new EncryptedRequest(taggedConfigEntry.getLabel(), activationCodePayload);
        final Object response = RestClient.execute(taggedConfigEntry, taggedConfigEntry.getData(), request, url, HttpMethod.POST, defaultHeaders, ServerSyncData.class);

        Object result;
        // Only this branch writes the cache; a polling answer leaves GET_TOKEN_PARAMETERS_RESPONSE
        // unchanged, so a verify step must wait until a call has returned parameters.
        if (response instanceof ServerSyncData) {
            FmcLogManager.i(logTag, "received pin policy");
            ServerSyncData tokenParamsResponse = (ServerSyncData) response;
            sessionCache.putValue(SessionCache.SessionKey.GET_TOKEN_PARAMETERS_RESPONSE, tokenParamsResponse);
            result = tokenParamsResponse.getPinPolicy();
        } else {
            FmcPollingResponse pollingResponse = (FmcPollingResponse) response;
            FmcLogManager.i(logTag, "polling response " + pollingResponse.getTimeout() + " millsec");
            result = pollingResponse;
        }
        return result;
    }

    /**
     * Starts a flow from a clean session cache while keeping any old token serial for
     * reprovisioning. With a null client code, the masses must already be in the configuration,
     * and they are merged into one MassResponse so the verify methods read the same shape as an
     * MDS answer. With a client code, the list is fetched from the MDS.
     */
    static void loadMassList(String clientCode) throws FmcCodeException, FmcInternalException {
        final SessionCache sessionCache = SessionCache.getInstance();
        String oldTokenSerial = (String) sessionCache.getValue(SessionCache.SessionKey.REPROVISIONING_OLD_TOKEN_SERIAL);
        // clearAll drops every cached value, so the serial is read first and put back afterwards.
        sessionCache.clearAll();
        if (oldTokenSerial != null) {
            sessionCache.putValue(SessionCache.SessionKey.REPROVISIONING_OLD_TOKEN_SERIAL, oldTokenSerial);
        }
        final ClientConfiguration clientConfig = ConfigurationStore.loadConfiguration(false);

        if (clientCode == null) {
            FmcLogManager.v(logTag, "Client code is null, app expects that masses are hardcoded in fmcConfiguration.xml file.");
            // Needs at least one mass of each kind; for example, one provisioning mass and zero
            // transaction masses is rejected.
            if (clientConfig.getProvisioningMasses().isEmpty() || clientConfig.getTransactionMasses().isEmpty()) {
                throw new FmcInternalException("There is no provisioning or transaction mass in fmcConfiguration.plist file. Please add it manually.");
            } else {
                MassResponse massResponse = new MassResponse();
                massResponse.setMassList(new ArrayList<>());
                massResponse.getMassList().addAll(DataSerializer.toMassBeans(FlowType.PROVISIONING, clientConfig.getProvisioningMasses()));
                massResponse.getMassList().addAll(DataSerializer.toMassBeans(FlowType.TRANSACTION, clientConfig.getTransactionMasses()));
                sessionCache.putValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE, massResponse);
            }
        } else {
            fetchMassList(MassListSource.CLIENT_CODE, clientConfig, sessionCache, clientCode);
        }
    }

    /**
     * Unlike loadMassList, this clears the whole cache, including any old token serial. After
     * fetching by DNS name, it reloads the configuration. With no default token configured, the
     * list stays only in the cache for a later verify step; otherwise it is applied to the
     * configuration and saved at once.
     */
    static void refreshDnsMassList(String dnsName) throws FmcInternalException, FmcCodeException {
        final SessionCache sessionCache = SessionCache.getInstance();
        sessionCache.clearAll();
        ClientConfiguration clientConfig = ConfigurationStore.loadConfiguration(false);
        fetchMassList(MassListSource.DNS_NAME, clientConfig, sessionCache, dnsName);
        clientConfig = ConfigurationStore.loadConfiguration(false);

        if (clientConfig.getDefaultToken() == null) {
            return;
        } else {
            MassResponse massResponse = (MassResponse) sessionCache.getValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
            ClientConfiguration clientConfigRef = ConfigurationStore.loadConfiguration(true);
            applyMassList(massResponse.getMassList(), clientConfigRef);
            ConfigurationStore.saveConfiguration(clientConfigRef);
        }
    }

    /**
     * Selects which MDS lookup requestMassList performs.
     */
    private enum MassListSource {
        CLIENT_CODE, DNS_NAME
    }

}
