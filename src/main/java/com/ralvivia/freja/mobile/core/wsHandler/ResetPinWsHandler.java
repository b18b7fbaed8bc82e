/*
 * Adds PIN reset on top of the base handler. getResetPinPinPolicy finds a policy on one of the
 * configured provisioning endpoints. resetPin then runs two PinManager steps, initResetPin and
 * resetPin, on the active SETTINGS endpoint. Each step has its own SessionCache precondition: the
 * policy must be fetched first, and RESET_PIN_INIT_RESPONSE must be present after the init step
 * for the second step to run.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.FlowType;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

public class ResetPinWsHandler extends BaseWsHandler {

    // Overwrites the FmcAvailableFunctionalities from the BaseWsHandler
    private static final FmcAvailableFunctionalities resetPinFunctionalities = new FmcAvailableFunctionalities(true, false);

    /**
     * Only an active session is needed to look up the reset policy.
     */
    private void assertResetPinPolicyReady() {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("getResetPinPinPolicy illegal state. mass doesn't exist");
        }
    }

    /**
     * Guards the init step; it requires the policy response left by a prior getResetPinPinPolicy.
     */
    private void assertInitResetPinReady() {
        SessionCache sessionCache = SessionCache.getInstance();
        if (sessionCache.getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("initResetPin illegal state. mass doesn't exist");
        }
        if (sessionCache.getValue(SessionCache.SessionKey.RESET_PIN__GET_PIN_POLICY_RESPONSE) == null) {
            throw new IllegalStateException("initResetPin illegal state. PinPolicy doesn't exist. getResetPinPinPolicy must be called in advance.");
        }

    }

    /**
     * Checked between the two reset steps, so it passes only if RESET_PIN_INIT_RESPONSE is present
     * once initResetPin has run.
     */
    private void assertVerifyResetPinReady() {
        SessionCache sessionCache = SessionCache.getInstance();
        if (sessionCache.getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException("verifyResetPin illegal state. mass doesn't exist");
        }
        if (sessionCache.getValue(SessionCache.SessionKey.RESET_PIN_INIT_RESPONSE) == null) {
            throw new IllegalStateException("verifyResetPin illegal state. InitResetPinResponse doesn't exist. getResetPinPinPolicy must be called in advance.");
        }

    }

    @Override
    public FmcAvailableFunctionalities checkAvailableFunctionalities() {
        return resetPinFunctionalities;
    }

    @Override
    public FmcPinPolicy getResetPinPinPolicy() throws FmcCodeException, FmcInternalException {
        FmcPinPolicy fmcPinPolicy = null;
        Exception savedException = null;
        for (MdsEndpoint entry : ConfigurationStore.loadConfiguration(false).getProvisioningMasses()) {
            try {
                fmcPinPolicy = fetchResetPinPolicy(entry, 0);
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
     * Retries on the same endpoint while handleEndpointException returns, passing it the growing
     * attempt count.
     */
    public FmcPinPolicy fetchResetPinPolicy(MdsEndpoint app, int triesCounter) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getConfigEntry(FlowType.SETTINGS, app);
            assertResetPinPolicyReady();
            return PinManager.getResetPinPolicy(serverConfigEntry);
        } catch (FmcCodeException ex) {
            handleEndpointException(ex, triesCounter);
            return fetchResetPinPolicy(app, triesCounter + 1);
        }
    }

    @Override
    public void resetPin(byte[] newPin, byte[] fmcData) throws FmcCodeException, FmcInternalException {
        try {
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.SETTINGS);
            assertInitResetPinReady();
            PinManager.initResetPin(serverConfigEntry, newPin, fmcData);
            assertVerifyResetPinReady();
            PinManager.resetPin(serverConfigEntry, fmcData);

        } catch (FmcCodeException ex) {
            handleException(ex);
            resetPin(newPin, fmcData);
        }
    }

    /**
     * Unsupported at this level; KeyChangeWsHandler overrides it with a working version.
     */
    @Override
    public void setTokenNotificationId(String id, byte[] fmcData) throws FmcInternalException, FmcCodeException {
        throw new FmcInternalException("Method setTokenNotificationId is not supported in current protocol version version (1.2) ");
    }
}
