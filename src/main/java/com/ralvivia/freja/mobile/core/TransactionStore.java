/*
 * Holds a list of transaction entries together with the server time and a new token key, and
 * serves as the source for an FmcTransactionListResponse. setServerTime and setTransactions each
 * push the current server time into every entry once both values are present, so either can be
 * called first.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.fromV1_5.FmcTransactionListResponse;

import java.util.Iterator;
import java.util.List;

public class TransactionStore {
	private List<TransactionListEntry> transactions;

	private ServerTime serverTimeInstance;
	private long serverTime;

	private String newTokenKey;

	/**
	 * Reads the current server time once and gives that value to every entry, so all entries share
	 * a single reading; callers check first that both the list and the ServerTime are set.
	 */
	private void setServerTimeToAllTransactions() {
		long currentServerTimeInMillsec = serverTimeInstance.getCurrentServerTimeInMillsec();
		for (TransactionListEntry transaction : transactions) {
			transaction.setServerTimeInstance(currentServerTimeInMillsec);
		}
	}

	/**
	 * Linear search that returns the first entry with a matching reference, or null when none
	 * matches.
	 */
	public TransactionListEntry findTransaction(String transactionReference) {
		for (TransactionListEntry transaction : transactions) {
			if (transaction.getTransactionReference().equals(transactionReference)) {
				return transaction;
			}
		}

		return null;
	}

    public FmcTransactionListResponse toTransactionListResponse() throws FmcInternalException, FmcCodeException {
        return new FmcTransactionListResponse(this);
    }

	/**
	 * Removes only the first matching entry and reports whether one was removed; a null list gives
	 * false.
	 */
	public boolean removeTransaction(String transactionReference) {
		if (this.transactions == null) {
			return false;
		}
		Iterator<TransactionListEntry> iterator = this.transactions.listIterator();
		while (iterator.hasNext()) {
			if (iterator.next().getTransactionReference().equals(transactionReference)) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}


    public String getNewTokenKey() {
        return newTokenKey;
    }

    public ServerTime getServerTime() {
        return serverTimeInstance;
    }

    public List<TransactionListEntry> getTransactions() {
        return transactions;
    }

	/**
	 * A null list and an empty list both count as empty.
	 */
	public boolean isEmpty() {
		return this.transactions == null || this.transactions.isEmpty();
    }

    public void setNewTokenKey(String newTokenKey) {
        this.newTokenKey = newTokenKey;
    }

	public void setServerTime(long serverTime) {
		// Wraps the raw value in a new ServerTime on each call, replacing the previous one.
		this.serverTimeInstance = new ServerTime(serverTime);
        if (this.transactions != null) {
            setServerTimeToAllTransactions();
		}
	}

    public void setTransactions(List<TransactionListEntry> transactions) {
        this.transactions = transactions;
        if (this.serverTimeInstance != null) {
            setServerTimeToAllTransactions();
        }
    }
}
