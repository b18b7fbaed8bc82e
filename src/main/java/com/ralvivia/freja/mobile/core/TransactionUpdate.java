package com.ralvivia.freja.mobile.core;

/**
 * The answer to reading a secure message: the transaction as it now stands, and the next token key
 * when the server changes it.
 */
public class TransactionUpdate {

    private String newTokenKey;
    private TransactionInfo2 transaction;

    public String getNewTokenKey() {
        return newTokenKey;
    }

    public TransactionInfo2 getTransaction() {
        return transaction;
    }

    public void setNewTokenKey(String newTokenKey) {
        this.newTokenKey = newTokenKey;
    }

    public void setTransaction(TransactionInfo2 transaction) {
        this.transaction = transaction;
    }
}
