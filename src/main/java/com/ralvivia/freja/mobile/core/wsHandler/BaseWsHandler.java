/*
 * Runs the client's server operations for PIN policy and PIN change, activation, provisioning
 * verification, OTP QR verification and transactions. Each operation checks session preconditions,
 * then hands off to PinManager, MassWsClient or TransactionClient. State passes between calls
 * through the SessionCache singleton, so calls must follow an order: getActivationCode before
 * getProvisioningPinPolicy, getChangePinPinPolicy before changePin, getTransaction before
 * approving or cancelling, and verifyOtpQr before verifyReprovisioning. Lookups that may hit
 * several endpoints loop over them with a per-endpoint try counter. Calls on the active endpoint
 * retry by recursion after handleException returns. Several operations throw FmcInternalException
 * here and are overridden in subclasses.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.FmcLogManager;
import com.ralvivia.freja.mobile.core.FlowType;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.DataSerializer;
import com.ralvivia.freja.mobile.core.ErrorCode;
import com.ralvivia.freja.mobile.core.MassResponse;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.TokenVerificationResult;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.CertificateInfo;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPollingResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.fromV1_5.FmcTransactionListResponse;

import java.util.List;

public class BaseWsHandler extends AbstractWsHandler {

    /**
     * Log tag passed to FmcLogManager when protocol version detection fails in initProtocol.
     */
    private static final String TAG = "c";


    /**
     * Single shared instance returned by checkAvailableFunctionalities; each subclass holds and
     * returns its own instance instead.
     */
    private static final FmcAvailableFunctionalities defaultFunctionalities = new FmcAvailableFunctionalities(false, false);

    /**
     * Only an active session is required here, unlike assertChangePinReady, which also needs the
     * INIT_CHANGE_PIN_RESPONSE entry.
     */
    private void assertChangePinPolicyReady() {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("getChangePinPinPolicy illegal state. mass doesn't exist");
        }
    }

    /**
     * changePin needs both an active session and the INIT_CHANGE_PIN_RESPONSE entry; the error
     * text ties that entry to an earlier getChangePinPinPolicy call.
     */
    private void assertChangePinReady() {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("changePin illegal state. mass doesn't exist");
        }
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.INIT_CHANGE_PIN_RESPONSE) == null) {
            throw new IllegalStateException("changePin illegal state. getChangePinPinPolicy must be called in advance");
        }
    }

    private void assertActivationCodeReady() {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("getActivationCode illegal state. mass doesn't exist");
        }
    }

    /**
     * Requires GET_ACTIVATION_CODE_RESPONSE, so getActivationCode must have succeeded in this
     * session before the provisioning PIN policy is requested.
     */
    private void assertProvisioningPinPolicyReady() {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("getProvisioningPinPolicy illegal state. mass doesn't exist");
        }
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.GET_ACTIVATION_CODE_RESPONSE) == null) {
            throw new IllegalStateException("getProvisioningPinPolicy illegal state. getActivationCode must be called in advance");
        }
    }

    /**
     * Makes the same three checks as assertSessionState, but with fixed cancelTransaction
     * messages: an active session, a transaction stored by getTransaction, and an online token.
     */
    private void assertCancelTransactionReady() throws FmcInternalException {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("cancelTransaction illegal state. mass doesn't exist");
        }
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.INTERNAL_TRANSACTION_RESPONSE) == null) {
            throw new IllegalStateException("cancelTransaction illegal state. getTransaction must be called in advance");
        }
        if (ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false) == null) {
            throw new IllegalStateException("cancelTransaction illegal state. online token doesn't exist");
        }
    }

    /**
     * Used before a transaction is fetched, so unlike assertSessionState it does not require
     * INTERNAL_TRANSACTION_RESPONSE.
     */
    protected void assertTransactionReady() throws FmcInternalException {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("getTransaction illegal state. mass doesn't exist");
        }
        if (ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false) == null) {
            throw new IllegalStateException("getTransaction illegal state. online token doesn't exist");
        }
    }

    /**
     * Shared precondition for acting on a fetched transaction; methodName only labels the
     * exception message. KeyChangeWsHandler overrides it to add a key check, and because
     * approveTransaction calls it virtually, the override applies on subclass instances.
     */
    protected void assertSessionState(String methodName) throws FmcInternalException{
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException(methodName + " illegal state. mass doesn't exist");
        }
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.INTERNAL_TRANSACTION_RESPONSE) == null) {
            throw new IllegalStateException(methodName + " illegal state. getTransaction must be called in advance");
        }
        if (ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false) == null) {
            throw new IllegalStateException(methodName + " illegal state. online token doesn't exist");
        }
    }

    /**
     * Checks the mass list response first, then the session, then the token parameters; the first
     * missing entry decides which message is thrown. Both verifyProvisioning and
     * verifyReprovisioning use it.
     */
    private void assertVerifyProvisioningReady() {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE) == null) {
            throw new IllegalStateException("verifyProvisioning4PinNumber illegal state. getMassList4ClientCode must be called in advance");
        }
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("verifyProvisioning4PinNumber illegal state. mass doesn't exist");
        }
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.GET_TOKEN_PARAMETERS_RESPONSE) == null) {
            throw new IllegalStateException("verifyProvisioning4PinNumber illegal state. getProvisioningPinPolicy4ActivationCode must be called in advance");
        }
    }
    
    @Override
    public FmcAvailableFunctionalities checkAvailableFunctionalities() {
        return defaultFunctionalities;
    }

    /**
     * Tries each provisioning endpoint from the stored configuration in order and returns the
     * first non-null policy. Example: with endpoints A and B, if A throws and B returns a policy,
     * B's policy is returned and A's error is dropped; if both throw, B's error, the last one
     * saved, is rethrown. Coded and internal exceptions are rethrown as they are. Anything else,
     * including the IllegalStateException from the precondition check, is wrapped in
     * FmcInternalException.
     */
    @Override
    public FmcPinPolicy getChangePinPinPolicy() throws FmcCodeException, FmcInternalException {
        FmcPinPolicy fmcPinPolicy = null;
        Exception savedException = null;
        for (MdsEndpoint entry : ConfigurationStore.loadConfiguration(false).getProvisioningMasses()) {
            try {
                fmcPinPolicy = fetchChangePinPolicy(entry, 0);
                if (fmcPinPolicy != null) {
                    break;
                }
            } catch (Exception e) {
                savedException = e;
            }
        }
        if (fmcPinPolicy != null) {
            return fmcPinPolicy;
        }
        if (savedException instanceof FmcCodeException) {
            throw (FmcCodeException)savedException;
        } else if (savedException instanceof FmcInternalException) {
            throw (FmcInternalException)savedException;
        } else {
            throw new FmcInternalException(savedException);
        }
    }

    /**
     * Fetches the policy from one endpoint. After a coded error it retries the same endpoint for
     * as long as handleEndpointException returns instead of throwing, passing it the attempt
     * count, which starts at 0. The config entry is resolved before the session check, so a
     * missing session is reported only once the entry has been found.
     */
    public FmcPinPolicy fetchChangePinPolicy(MdsEndpoint entry, int triesCounter) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getConfigEntry(FlowType.SETTINGS, entry);
            assertChangePinPolicyReady();
            return PinManager.getChangePinPolicy(serverConfigEntry);
        } catch (FmcCodeException ex) {
            handleEndpointException(ex, triesCounter);
            return fetchChangePinPolicy(entry, triesCounter + 1);
        }
    }

    @Override
    public void changePin(byte[] newPin, byte[] currentPin) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.SETTINGS);
            assertChangePinReady();
            PinManager.changePin(serverConfigEntry, newPin, currentPin);
        } catch (FmcCodeException ex) {
            handleException(ex);
            changePin(newPin, currentPin);
        }
    }

    @Override
    public String getActivationCode(String activationCode) throws FmcCodeException, FmcInternalException {
        initProtocol(activationCode);
        return fetchActivationCode();
    }

    /**
     * Builds provisioning endpoints from the mass list stored by initProtocol and stops at the
     * first endpoint whose request does not throw, even if that request returned null. If the
     * result is null, the last saved exception is thrown. Example: A throws and B returns null, so
     * the loop breaks at B and A's exception is rethrown.
     */
    private String fetchActivationCode() throws FmcCodeException, FmcInternalException {
        // Read straight after initProtocol; the cast assumes the stored value is a MassResponse.
        MassResponse activationCodeResponse = (MassResponse) SessionCache.getInstance().getValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
        List<CertificateInfo> apps = activationCodeResponse.getMassList();
        Exception savedException = null;
        String parameter = null;
        for (MdsEndpoint app : DataSerializer.toMassEntries(FlowType.PROVISIONING, apps)) {
            try {
                parameter = fetchActivationCodeFromMass(app, 0);
                break;
            } catch (Exception ex) {
                savedException = ex;
            }
        }

        if (parameter != null) {
            return parameter;
        }
        if (savedException instanceof FmcCodeException) {
            throw (FmcCodeException) savedException;
        } else if (savedException instanceof FmcInternalException) {
            throw (FmcInternalException) savedException;
        } else {
            throw new FmcInternalException(savedException);
        }
    }

    /**
     * Same per-endpoint retry pattern as fetchChangePinPolicy, using the PROVISIONING flow and its
     * own session check.
     */
    private String fetchActivationCodeFromMass(MdsEndpoint app, int triesCounter) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getConfigEntry(FlowType.PROVISIONING, app);
            assertActivationCodeReady();
            return MassWsClient.requestActivationCode(serverConfigEntry);
        } catch (FmcCodeException ex) {
            handleEndpointException(ex, triesCounter);
            return fetchActivationCodeFromMass(app, triesCounter + 1);
        }
    }

    /**
     * Works in two phases. Loading the mass list must succeed: its coded and internal errors pass
     * through unchanged, and other exceptions are wrapped. Protocol version detection is then
     * best-effort: its failures are only logged, except an FmcCodeException whose code matches
     * MASS_ERROR_1029_SERVER_DOES_NOT_SUPPORT_ANY_MOBILE_PROTOCOL, which is rethrown.
     */
    void initProtocol(String activationCode) throws FmcCodeException, FmcInternalException {
        try {
            MassWsClient.loadMassList(activationCode);
        } catch (FmcCodeException | FmcInternalException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new FmcInternalException(ex);
        }
        try {
            MassResponse massResponse = (MassResponse) SessionCache.getInstance().getValue(SessionCache.SessionKey.GET_MASS_LIST_RESPONSE);
            // Passes the same mass list twice, converted once as provisioning endpoints and once
            // as transaction endpoints.
            determineProtocolVersion(
                    DataSerializer.toMassEntries(FlowType.PROVISIONING, massResponse.getMassList()),
                    DataSerializer.toMassEntries(FlowType.TRANSACTION, massResponse.getMassList())
            );
        } catch (Exception ex) {
            FmcLogManager.e(TAG, "Cannot get protocol version.", ex);
            if (ex instanceof FmcCodeException) {
                FmcCodeException c = (FmcCodeException) ex;
                if (c.getCode() == ErrorCode.MASS_ERROR_1029_SERVER_DOES_NOT_SUPPORT_ANY_MOBILE_PROTOCOL.getCode()) {
                    throw c;
                }
            }
        }
    }

    @Override
    public Object getProvisioningPinPolicy() throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.PROVISIONING);
            assertProvisioningPinPolicyReady();
            return MassWsClient.requestTokenParams(serverConfigEntry);
        } catch (FmcCodeException ex) {
            handleException(ex);
            return getProvisioningPinPolicy();
        }
    }

    /**
     * Unsupported at this level; ResetPinWsHandler overrides it.
     */
    @Override
    public FmcPinPolicy getResetPinPinPolicy() throws FmcCodeException, FmcInternalException {
        throw new FmcInternalException("Method getResetPinPinPolicy is not supported in current protocol version version (1.1) ");
    }

    @Override
    public boolean startReprovisioning(byte[] registrationData, boolean reactivation) throws FmcCodeException, FmcInternalException {
        throw new FmcInternalException("Method startReprovisioning is not supported in current protocol version version");
    }

    @Override
    public Object getTransactionList() throws FmcCodeException, FmcInternalException {
        Object response = getTransaction();
        if (response instanceof FmcPollingResponse) {
            return (FmcPollingResponse) response;
        } else if (response instanceof FmcTransactionResponse) {
            return new FmcTransactionListResponse((FmcTransactionResponse)response);
        } else {
            return response;
        }
    }

    @Override
    public String generateOtpQr(byte[] fmcData) throws FmcCodeException, FmcInternalException {
        throw new FmcInternalException("Method generateOtpQr is not supported in current protocol version version");
    }

    @Override
    public boolean verifyOtpQr(String activationCode, String password, String qrData) throws FmcCodeException, FmcInternalException {
        try {
            initProtocol(activationCode);
            TokenVerificationResult tokenVerificationResult = MassWsClient.verifyOtpQr(getActiveConfigEntry(FlowType.PROVISIONING), password, qrData);
            SessionCache.getInstance().putValue(SessionCache.SessionKey.REPROVISIONING_OLD_TOKEN_SERIAL, tokenVerificationResult.getTokenSerial());
            return tokenVerificationResult.getIsVerificationSuccessful();
        } catch (FmcCodeException e) {
            handleException(e);
            return verifyOtpQr(activationCode, password, qrData);
        }
    }

    @Override
    public void verifyReprovisioning(byte[] fmcData) throws FmcCodeException, FmcInternalException {
        // Checked before any server lookup. The IllegalStateException is not an FmcCodeException,
        // so it escapes without a retry.
        String oldTokenSerial =
                (String) SessionCache.getInstance().getValue(SessionCache.SessionKey.REPROVISIONING_OLD_TOKEN_SERIAL);
        if (oldTokenSerial == null) {
            throw new IllegalStateException("verifyReprovisioning illegal state. Old token serial is not present in the session");
        }
        try {
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.PROVISIONING);
            assertVerifyProvisioningReady();
            MassWsClient.verifyReprovisioningOtp(serverConfigEntry, fmcData);

        } catch (FmcCodeException ex) {
            handleException(ex);
            verifyReprovisioning(fmcData);
        }
    }

    @Override
    public void approveTransaction(byte[] signature) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.TRANSACTION);
            assertSessionState("approveTransaction");
            TransactionClient.approveTransaction(serverConfigEntry, signature);
        } catch (FmcCodeException ex) {
            handleException(ex);
            approveTransaction(signature);
        }
    }

    @Override
    public void approveTransactionByReference(byte[] signatureFmcData, String transactionId) throws FmcCodeException, FmcInternalException {
        approveTransaction(signatureFmcData);
    }

    @Override
    public FmcTransactionResponse readTransactionByReference(byte[] fmcData, String transactionReference) throws FmcCodeException, FmcInternalException {
        throw new FmcInternalException("Method readTransaction is not supported in current protocol version version");
    }

    @Override
    public boolean isReprovisioningComplete() throws FmcCodeException, FmcInternalException {
        throw new FmcInternalException("Method isReprovisioningComplete is not supported in current protocol version version");
    }

    @Override
    public void cancelTransaction() throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.TRANSACTION);
            assertCancelTransactionReady();
            TransactionClient.cancelTransaction(serverConfigEntry);
        } catch (FmcCodeException ex) {
            handleException(ex);
            cancelTransaction();
        }
    }

    @Override
    public void cancelTransactionByReference(String transactionId) throws FmcCodeException, FmcInternalException {
        cancelTransaction();
    }

    @Override
    public Object getTransaction() throws FmcCodeException, FmcInternalException {
        Object parameter = null;
        Exception savedException = null;
        for (MdsEndpoint app : ConfigurationStore.loadConfiguration(false).getTransactionMasses()) {
            try {
                parameter = fetchTransaction(app, 0);
                if (parameter instanceof FmcTransactionResponse) {
                    break;
                }
            } catch (Exception ex) {
                savedException = ex;
            }
        }
        if (parameter != null) {
            return parameter;
        }
        if (savedException instanceof FmcCodeException) {
            throw (FmcCodeException)savedException;
        } else if (savedException instanceof FmcInternalException) {
            throw (FmcInternalException)savedException;
        } else {
            throw new FmcInternalException(savedException);
        }
    }

    /**
     * Same per-endpoint retry pattern. Because this call comes before approve and cancel, it uses
     * assertTransactionReady, which does not demand a stored transaction.
     */
    private Object fetchTransaction(MdsEndpoint app, int triesCounter) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getConfigEntry(FlowType.TRANSACTION, app);
            assertTransactionReady();
            return TransactionClient.getTransaction(serverConfigEntry);
        } catch (FmcCodeException ex) {
            handleEndpointException(ex, triesCounter);
            return fetchTransaction(app, triesCounter + 1);
        }
    }

    @Override
    public void verifyProvisioning(byte[] newPin) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.PROVISIONING);
            assertVerifyProvisioningReady();
            MassWsClient.verifyProvisioningOtp(serverConfigEntry, newPin);
        } catch (FmcCodeException ex) {
            handleException(ex);
            verifyProvisioning(newPin);
        }
    }

    /**
     * Unsupported here; ResetPinWsHandler overrides it with another unsupported message, and
     * KeyChangeWsHandler with a working version.
     */
    @Override
    public void setTokenNotificationId(String id, byte[] fmcData) throws FmcInternalException, FmcCodeException {
        throw new FmcInternalException("Method setTokenNotificationId is not supported in current protocol version version (1.1) ");
    }

    /**
     * Unsupported here; ResetPinWsHandler overrides it with the two-step reset.
     */
    @Override
    public void resetPin(byte[] newPin, byte[] fmcData) throws FmcCodeException, FmcInternalException{
        throw new FmcInternalException("Method resetPin is not supported in current protocol version version (1.1) ");
    }
}
