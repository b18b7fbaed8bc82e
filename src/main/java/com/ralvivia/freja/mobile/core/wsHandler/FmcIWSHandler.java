/*
 * Lists the operations a caller runs against the servers: PIN policy and PIN change or reset,
 * provisioning and reprovisioning, one-time-code QR checks, transactions and the notification id.
 * FmcManager.getFmcWSHandler hands out the implementation and reports factory failures as
 * FmcInternalException.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

/**
 * The web-service operations of the app, one implementation per protocol version
 * (WsHandlerFactory). Operations a version lacks throw FmcInternalException.
 */
public interface FmcIWSHandler {

    /**
     * Throws no checked exception, so callers can ask it first and leave out operations that this
     * version throws on.
     */
    FmcAvailableFunctionalities checkAvailableFunctionalities();

    FmcPinPolicy getChangePinPinPolicy() throws FmcCodeException, FmcInternalException;

    /**
     * The new PIN comes first and the current PIN second.
     */
    void changePin(byte[] newPin, byte[] currentPin) throws FmcCodeException, FmcInternalException;

    String getActivationCode(String activationCode) throws FmcCodeException, FmcInternalException;

    /**
     * Returns Object, so callers cast the result to the bean this version returns.
     */
    Object getProvisioningPinPolicy() throws FmcCodeException, FmcInternalException;

    FmcPinPolicy getResetPinPinPolicy() throws FmcCodeException, FmcInternalException;

    boolean startReprovisioning(byte[] registrationData, boolean reactivation) throws FmcCodeException, FmcInternalException;

    Object getTransactionList() throws FmcCodeException, FmcInternalException;

    String generateOtpQr(byte[] fmcData) throws FmcCodeException, FmcInternalException;

    boolean verifyOtpQr(String activationCode, String password, String qrData) throws FmcCodeException, FmcInternalException;

    void verifyReprovisioning(byte[] fmcData) throws FmcCodeException, FmcInternalException;

    void approveTransaction(byte[] signature) throws FmcCodeException, FmcInternalException;

    /**
     * Names the transaction by its id, whereas approveTransaction takes no id.
     */
    void approveTransactionByReference(byte[] signatureFmcData, String transactionId) throws FmcCodeException, FmcInternalException;

    /**
     * The fmcData bytes come before the transaction reference.
     */
    FmcTransactionResponse readTransactionByReference(byte[] fmcData, String transactionReference) throws FmcCodeException, FmcInternalException;

    boolean isReprovisioningComplete() throws FmcCodeException, FmcInternalException;

    void cancelTransaction() throws FmcCodeException, FmcInternalException;

    /**
     * The by-id form of cancelTransaction, which takes no id.
     */
    void cancelTransactionByReference(String transactionId) throws FmcCodeException, FmcInternalException;

    Object getTransaction() throws FmcCodeException, FmcInternalException;

    void verifyProvisioning(byte[] newPin) throws FmcCodeException, FmcInternalException;

    void setTokenNotificationId(String id, byte[] fmcData) throws FmcInternalException, FmcCodeException;

    void resetPin(byte[] newPin, byte[] fmcData) throws FmcCodeException, FmcInternalException;
}
