/*
 * Holds a list of transaction responses. It is built either by converting each entry of a
 * TransactionStore, in the order getTransactions yields them, or by wrapping a single existing
 * response. getTransactions returns the internal list itself, so changes made through it change
 * this object.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.fromV1_5;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.TransactionListEntry;
import com.ralvivia.freja.mobile.core.TransactionStore;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;

import java.util.ArrayList;
import java.util.List;

public class FmcTransactionListResponse {
    /**
     * Raw ArrayList assigned to a typed list, starting empty before either constructor adds to it.
     */
    private List<FmcTransactionResponse> transactions = new ArrayList();

    public FmcTransactionListResponse(TransactionStore transactionStore) throws FmcInternalException, FmcCodeException {
        for (TransactionListEntry listEntry : transactionStore.getTransactions()) {
            // An exception while converting any entry aborts the constructor, so no partially
            // built list is returned.
            this.transactions.add(new FmcTransactionResponse(listEntry));
        }
    }

    public FmcTransactionListResponse(FmcTransactionResponse fmcTransactionResponse) {
        // The given response is added as is, even if it is null.
        this.transactions.add(fmcTransactionResponse);
    }

    public List<FmcTransactionResponse> getTransactions() {
        return this.transactions;
    }
}
