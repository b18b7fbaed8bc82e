package com.ralvivia.freja.mobile.core;

/**
 * Like TransactionResponse plus a response for the new key. All three fields are set only in the
 * constructor.
 */
public class TransactionResponseWithNewKey implements Payload {

    private String transactionReference;

    private String response;

    private String responseNewKey;

    public TransactionResponseWithNewKey (String transactionReference, String response, String responseNewKey){
        this.transactionReference = transactionReference;
        this.response = response;
        this.responseNewKey = responseNewKey;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseNewKey() {
        return responseNewKey;
    }

    public String getTransactionReference() {

        return transactionReference;
    }
}
