/*
 * Runs server operations that need the online token: building OTP QR data, starting and polling
 * reprovisioning, and reading a transaction by its reference, on top of the approve, cancel and
 * list behaviour inherited from TransactionReferenceHandler. Each public method first looks up the
 * online token in ConfigurationStore and throws IllegalStateException when it is absent. Each then
 * calls a client class. When an FmcCodeException is caught, the method passes it to
 * handleException and then calls itself again with the same arguments. Reading a transaction also
 * depends on SessionCache already holding the session and the TransactionStore that
 * getTransactionList is expected to have cached.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import androidx.annotation.NonNull;

import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FlowType;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.StoredToken;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.TransactionStore;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

public class OnlineTokenHandler extends TransactionReferenceHandler {

    /**
     * Shared static instance returned by checkAvailableFunctionalities, so every handler of this
     * type hands out the same object; it is built with three flags, where the parent class uses
     * two.
     */
    private static final FmcAvailableFunctionalities onlineTokenFunctionalities =
            new FmcAvailableFunctionalities(true, true, true);


    /**
     * Runs its checks in this order: active session present, cached transaction list present and a
     * TransactionStore, reference found in that store, online token present. The first check that
     * fails throws IllegalStateException with methodName as the message prefix. It repeats the
     * parent's checkTransactionReady, which is private there and cannot be called from here.
     */
    private void checkReadyForRead(String methodName, String transactionReference) throws FmcInternalException {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException(methodName + " illegal state. mass doesn't exist");
        }
        Object result = SessionCache.getInstance().getValue(
                SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        if (result == null) {
            throw new IllegalStateException(methodName + " illegal state. getTransactionList must be called in advance");
        }
        if (!(result instanceof TransactionStore)) {
            throw new IllegalStateException(methodName + " illegal state. not adequate type. getTransactionList must be called in advance");
        }
        TransactionStore transactionStore = (TransactionStore) result;
        if (transactionStore.findTransaction(transactionReference) == null) {
            throw new IllegalStateException(methodName + " illegal state. transaction does not exists. getTransactionList must be called in advance");
        }
        StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        if (onlineToken == null) {
            throw new IllegalStateException(methodName + " illegal state. online token doesn't exist");
        }
    }

    /**
     * Runs every read check first, then also requires the cached TransactionStore to carry a new
     * token key. The cast after checkReadyForRead cannot fail, because that call has already
     * checked the type.
     */
    private void checkReadyForKeyChange(String methodName, String transactionReference) throws FmcInternalException {
        checkReadyForRead(methodName, transactionReference);
        TransactionStore transactionStore = (TransactionStore) SessionCache.getInstance().getValue(
                SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        if (transactionStore.getNewTokenKey() == null) {
            throw new IllegalStateException(methodName + " illegal state. getTransactionList must be called in advance");
        }
    }

    @Override
    public FmcAvailableFunctionalities checkAvailableFunctionalities() {
        return onlineTokenFunctionalities;
    }

    @Override
    @NonNull
    public String generateOtpQr(byte[] pin) throws FmcCodeException, FmcInternalException {
        try {
            final StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);

            if (onlineToken != null) {
                // The QR data is built only from the PIN and the token's serial number; no config
                // entry is looked up for this call.
                return MassWsClient.generateOnlineOtpQrData(pin, onlineToken.getSerialNumber());
            } else {
                throw new IllegalStateException("Illegal state. Online token doesn't exist");
            }
        } catch (FmcCodeException e) {
            handleException(e);

            // Retries the whole call with no counter, until success or until handleException
            // throws.
            return generateOtpQr(pin);
        }
    }

    @Override
    public boolean isReprovisioningComplete() throws FmcCodeException, FmcInternalException {
        try {
            final StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);

            if (onlineToken != null) {
                // The entry for the TRANSACTION flow comes from the inherited
                // getActiveConfigEntry, so the request goes to whichever endpoint is currently
                // active.
                final TaggedConfigEntry config = getActiveConfigEntry(FlowType.TRANSACTION);

                return MassWsClient.isReprovisioningCompleted(config, onlineToken.getSerialNumber());
            } else {
                throw new IllegalStateException("Illegal state. Online token doesn't exist");
            }
        } catch (FmcCodeException e) {
            handleException(e);

            // Same unbounded retry as generateOtpQr, and the token is looked up again on every
            // attempt.
            return isReprovisioningComplete();
        }
    }

    @Override
    public FmcTransactionResponse readTransactionByReference(byte[] pin, String transactionReference) throws FmcCodeException, FmcInternalException {
        try {
            FmcTransactionResponse result;
            // This check sits inside the try, so every retry after handleException checks the
            // session, the store and the token again.
            checkReadyForRead("readTransactionByReference", transactionReference);

            final TransactionStore transactionStore = (TransactionStore) SessionCache.getInstance().getValue(
                    SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
            final TaggedConfigEntry taggedConfigEntry = getActiveConfigEntry(FlowType.TRANSACTION);
            // With no new token key in the store, the plain secure message is read. With a key
            // present, the key-change variant is used after one more check, which reports its
            // errors under the name readTransactionByRefKeyChange.
            if (transactionStore.getNewTokenKey() == null) {
                result = TransactionClient.readSecureMessage(taggedConfigEntry, transactionReference, pin);
            } else {
                checkReadyForKeyChange("readTransactionByRefKeyChange", transactionReference);
                result = TransactionClient.readSecureMessageKeyChange(taggedConfigEntry, transactionReference, pin);
            }
            return result;
        } catch (FmcCodeException fmcException) {
            handleException(fmcException);

            return readTransactionByReference(pin, transactionReference);
        }
    }

    @Override
    public boolean startReprovisioning(byte[] pin, boolean omitUserDataDownload) throws FmcCodeException, FmcInternalException {
        try {
            final StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);

            if (onlineToken != null) {
                final TaggedConfigEntry config = getActiveConfigEntry(FlowType.TRANSACTION);
                // The OTP value is made from the same PIN by FmcManager, so every retry produces a
                // fresh value, not one reused from the failed attempt.
                String onlineOTPValue = FmcManager.getFmcManager().generateOnlineOtpValue(pin);

                return MassWsClient.startReprovisioning(
                        config,
                        onlineOTPValue,
                        onlineToken.getSerialNumber(),
                        omitUserDataDownload
                );
            } else {
                throw new IllegalStateException("Illegal state. Online token doesn't exist");
            }
        } catch (FmcCodeException fmcException) {
            handleException(fmcException);

            // Retries with the same PIN and flag; the loop ends only on success or when
            // handleException throws.
            return startReprovisioning(pin, omitUserDataDownload);
        }
    }
}
