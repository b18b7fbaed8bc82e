/*
 * Payload carrying one transaction reference string, supplied at construction and returned by the
 * getter without any checks.
 */
package com.ralvivia.freja.mobile.core;

public class TransactionReferenceToken implements Payload {
    private String transactionReference;

    public TransactionReferenceToken(String transactionReference) {
        this.transactionReference = transactionReference;
    }

    public String getTransactionReference() {
        return transactionReference;
    }
}
