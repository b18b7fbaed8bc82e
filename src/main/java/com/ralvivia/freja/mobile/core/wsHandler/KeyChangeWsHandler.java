/*
 * Adds key-change approval and notification ID registration on top of the reset-PIN handler. The
 * transaction fetched earlier is read from SessionCache. When it carries a new token key, approval
 * goes to TransactionClient.approveKeyChangeSession; otherwise it goes to the ordinary approval.
 * Wherever assertSessionState is called on this class, the stricter check that also requires that
 * key applies.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.FlowType;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.TransactionInfo;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

public class KeyChangeWsHandler extends ResetPinWsHandler {

    // Overwrites the FmcAvailableFunctionalities from the BaseWsHandler and ResetPinWsHandler
    private static final FmcAvailableFunctionalities keyChangeFunctionalities = new FmcAvailableFunctionalities(true, false);

    @Override
    protected void assertSessionState(String methodName) throws FmcInternalException {
        super.assertSessionState(methodName);
        TransactionInfo transactionInfo =
                (TransactionInfo) SessionCache.getInstance().getValue(SessionCache.SessionKey.INTERNAL_TRANSACTION_RESPONSE);
        if (transactionInfo.getNewTokenKey() == null) {
            throw new IllegalStateException(methodName + " illegal state. getTransaction must be called in advance");
        }
    }

    @Override
    public void approveTransaction(byte[] signature) throws FmcCodeException, FmcInternalException {
        try {
            super.assertSessionState("approveTransaction");
            TransactionInfo transactionInfo =
                    (TransactionInfo) SessionCache.getInstance().getValue(SessionCache.SessionKey.INTERNAL_TRANSACTION_RESPONSE);
            TaggedConfigEntry serverConfigEntry = getActiveConfigEntry(FlowType.TRANSACTION);
            if (transactionInfo.getNewTokenKey() == null) {
                TransactionClient.approveTransaction(serverConfigEntry, signature);
            } else {
                assertSessionState("approveTransactionKeyChange");
                TransactionClient.approveKeyChangeSession(serverConfigEntry, signature);
            }
        } catch (FmcCodeException ex) {
            handleException(ex);
            approveTransaction(signature);
        }
    }

    @Override
    public FmcAvailableFunctionalities checkAvailableFunctionalities() {
        return keyChangeFunctionalities;
    }

    @Override
    public void setTokenNotificationId(String id, byte[] fmcData) throws FmcInternalException, FmcCodeException {
        try {
            TaggedConfigEntry config = getActiveConfigEntry(FlowType.NOTIFICATIONS);
            TokenNotificationSender.sendTokenNotificationId(config, id, fmcData);
        } catch (FmcCodeException fmcException) {
            handleException(fmcException);
            setTokenNotificationId(id, fmcData);
        }
    }
}
