/*
 * Handles transaction work addressed by a transaction reference. getTransactionList tries each
 * configured transaction endpoint in turn, retrying each one through handleEndpointException, and
 * stops at the first FmcTransactionListResponse. Approve and cancel read the session and the
 * cached TransactionStore from SessionCache, so their messages require getTransactionList to have
 * run before them. They then call TransactionClient against the active TRANSACTION entry. On
 * FmcCodeException each public operation calls handleException and then recurses with the same
 * arguments, with no limit on attempts.
 */
package com.ralvivia.freja.mobile.core.wsHandler;

import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FlowType;
import com.ralvivia.freja.mobile.core.MdsEndpoint;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.StoredToken;
import com.ralvivia.freja.mobile.core.TaggedConfigEntry;
import com.ralvivia.freja.mobile.core.TransactionStore;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.fromV1_5.FmcTransactionListResponse;

/**
 * This implementation relies on TransactionStore as it has been initialised by
 * getTransactionList.
 */

public class TransactionReferenceHandler extends FullWsHandler {

    /**
     * Returned by checkAvailableFunctionalities; the subclass returns its own three-flag instance
     * instead.
     */
    private static final FmcAvailableFunctionalities functionalities =
            new FmcAvailableFunctionalities(true, true);

    /**
     * Checks, in order, the active session, the cached TransactionStore, the reference inside it
     * and the online token, and throws IllegalStateException with the caller name for the first
     * one that fails.
     */
    private void checkTransactionReady(String caller, String transactionReference) throws FmcInternalException {
        if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
            throw new IllegalStateException(caller + " illegal state. mass doesn't exist");
        }
        Object result = SessionCache.getInstance().getValue(
                SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        if (result == null) {
            throw new IllegalStateException(caller + " illegal state. getTransactionList must be called in advance");
        }
        if (!(result instanceof TransactionStore)) {
            throw new IllegalStateException(caller + " illegal state. not adequate type. getTransactionList must be called in advance");
        }
        TransactionStore transactionStore = (TransactionStore) result;
        if (transactionStore.findTransaction(transactionReference) == null) {
            throw new IllegalStateException(caller + " illegal state. transaction does not exists. getTransactionList must be called in advance");
        }
        StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
        if (onlineToken == null) {
            throw new IllegalStateException(caller + " illegal state. online token doesn't exist");
        }
    }

    /**
     * Adds one condition to the checks above: the cached store must also hold a new token key.
     */
    private void checkKeyChangeReady(String caller, String transactionReference) throws FmcInternalException {
        checkTransactionReady(caller, transactionReference);
        TransactionStore transactionStore = (TransactionStore) SessionCache.getInstance().getValue(
                SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
        if (transactionStore.getNewTokenKey() == null) {
            throw new IllegalStateException(caller + " illegal state. getTransactionList must be called in advance");
        }
    }

    /**
     * No upper bound is kept here. Recursion ends only when a fetch succeeds or
     * handleEndpointException throws, and each attempt passes retryNum one higher (0, 1, 2,
     * ...).
     */
    private Object fetchTransactionList(MdsEndpoint mdsEndpoint, int retryNum) throws FmcCodeException, FmcInternalException {
        try {
            // The entry is chosen for this specific endpoint, not the active one, so each endpoint
            // in getTransactionList's loop gets its own attempts.
            final TaggedConfigEntry config = getConfigEntry(FlowType.TRANSACTION, mdsEndpoint);

            assertTransactionReady();

            return TransactionClient.getTransactionListRemote(config);
        } catch (FmcCodeException fmcException) {
            // handleEndpointException gets the count of attempts so far; if it returns normally,
            // the next attempt runs with the count one higher.
            handleEndpointException(fmcException, retryNum);

            return fetchTransactionList(mdsEndpoint, retryNum + 1);
        }
    }

    @Override
    public void approveTransactionByReference(byte[] inputData, String transactionReference) throws FmcCodeException, FmcInternalException {
        try {
            checkTransactionReady("approveTransactionByReference", transactionReference);

            final TransactionStore transactionStore = (TransactionStore) SessionCache.getInstance().getValue(
                    SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
            final TaggedConfigEntry taggedConfigEntry = getActiveConfigEntry(FlowType.TRANSACTION);
            // Without a new token key this is a normal single approval. With one, the key-change
            // approval is used after the extra check, which reports under
            // approveTransactionByRefKeyChange.
            if (transactionStore.getNewTokenKey() == null) {
                TransactionClient.approveSingleTransaction(taggedConfigEntry, transactionReference, inputData);
            } else {
                checkKeyChangeReady("approveTransactionByRefKeyChange", transactionReference);
                TransactionClient.approveKeyChange(taggedConfigEntry, transactionReference, inputData);
            }
        } catch (FmcCodeException fmcException) {
            handleException(fmcException);

            // The whole call repeats, including precondition checks, with no counter. It stops
            // only when the call succeeds or handleException throws.
            approveTransactionByReference(inputData, transactionReference);
        }
    }

    @Override
    public void cancelTransactionByReference(String transactionReference) throws FmcCodeException, FmcInternalException {
        try {
            // The config entry is fetched before the checks. The checks here are fewer than for
            // approve: they do not test the store's type or look up the reference.
            TaggedConfigEntry taggedConfigEntry = getActiveConfigEntry(FlowType.TRANSACTION);
            if (SessionCache.getInstance().getValue(SessionCache.SessionKey.ACTIVE_SESSION) == null) {
                throw new IllegalStateException("cancelTransaction by reference illegal state. mass doesn't exist");
            }
            Object result = SessionCache.getInstance().getValue(SessionCache.SessionKey.INTERNAL_SESSION_TRANSACTION_LIST_INTERNAL_RESPONSE);
            if (result == null) {
                throw new IllegalStateException("cancelTransaction by reference illegal state. getTransactionLis must be called in advance");
            }
            StoredToken onlineToken = ConfigurationStore.getToken(FmcTokenUsageEnum.ONLINE, false);
            if (onlineToken == null) {
                throw new IllegalStateException("cancelTransaction by reference illegal state. online token doesn't exist");
            }

            TransactionClient.cancelTransactionFromList(taggedConfigEntry, transactionReference);
        } catch (FmcCodeException fmcException) {
            handleException(fmcException);

            cancelTransactionByReference(transactionReference);
        }
    }

    @Override
    public FmcAvailableFunctionalities checkAvailableFunctionalities() {
        return functionalities;
    }

    @Override
    public Object getTransactionList() throws FmcInternalException, FmcCodeException {
        // Example with endpoints A and B: A throws, so ex holds that exception; B returns a list,
        // so the loop breaks and B's list is returned. A non-null result that is not an
        // FmcTransactionListResponse does not stop the loop, and a later endpoint may replace it.
        Object transactionsResponse = null;
        Exception ex = null;
        for (MdsEndpoint mdsEndpoint : ConfigurationStore.loadConfiguration(false).getTransactionMasses()) {
            try {
                transactionsResponse = fetchTransactionList(mdsEndpoint, 0);
                if (transactionsResponse instanceof FmcTransactionListResponse) {
                    break;
                }
            } catch (Exception exception) {
                // Catching every Exception, IllegalStateException included, lets a failure on one
                // endpoint move the loop on to the next; only the last failure is kept.
                ex = exception;
            }
        }

        // Any non-null result wins even if a later endpoint failed. With no endpoints configured,
        // both values stay null and an FmcInternalException with a null cause is thrown.
        if (transactionsResponse != null) {
            return transactionsResponse;
        } else if (ex instanceof FmcCodeException) {
            throw (FmcCodeException) ex;
        } else if (ex instanceof FmcInternalException) {
            throw (FmcInternalException) ex;
        } else {
            throw new FmcInternalException(ex);
        }
    }
}
