package com.ralvivia.freja.mobile.core;

/**
 * Payload for reading a secure message: a transaction reference with a response; the constructor
 * takes the reference first, then the response.
 */
public class SecureMessageResponse implements Payload{
	private String response;
	private String transactionReference;

	public SecureMessageResponse(String reference, String response) {
		this.transactionReference = reference;
		this.response = response;
	}

	public String getResponse() {
		return response;
	}

	public String getTransactionReference() {
		return transactionReference;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public void setTransactionReference(String transactionReference) {
		this.transactionReference = transactionReference;
	}

}
