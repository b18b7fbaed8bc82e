package com.ralvivia.freja.mobile.core;

/**
 * The answer to reading a secure message: the transaction as it now stands, and the next token key
 * when the server changes it.
 */
public class TransactionUpdate {

    private String newTokenKey;
    private TransactionListEntry transaction;

    public String getNewTokenKey() {
        return newTokenKey;
    }

    public TransactionListEntry getTransaction() {
        return transaction;
    }

    public void setNewTokenKey(String newTokenKey) {
        this.newTokenKey = newTokenKey;
    }

    public void setTransaction(TransactionListEntry transaction) {
        this.transaction = transaction;
    }
}
