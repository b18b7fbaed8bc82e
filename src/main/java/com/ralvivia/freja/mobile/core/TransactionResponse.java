/*
 * Payload pairing a transaction reference with a response string; unlike the other payloads here,
 * both fields can also be replaced through setters after construction.
 */
package com.ralvivia.freja.mobile.core;

public class TransactionResponse implements Payload {

    private String transactionReference;

    private String response;

    public TransactionResponse(String transactionReference, String response){
        this.transactionReference = transactionReference;
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public String getTransactionReference() {

        return transactionReference;
    }

    /**
     * Replaces only the response given to the constructor; the reference is left as it was.
     */
    public void setResponse(String response) {
        this.response = response;
    }

    public void setTransactionReference(String transactionReference) {
        this.transactionReference = transactionReference;
    }

}
