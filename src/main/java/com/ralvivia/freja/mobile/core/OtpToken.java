/*
 * Mutable payload holding a token serial, a one-time password and a counter. The no-argument
 * constructor leaves both strings null and the counter zero until setters fill them.
 */
package com.ralvivia.freja.mobile.core;

public class OtpToken implements Payload {

	private String tokenSerial;
	private long counter;
	private String otp;

	public OtpToken() {
		super();
	}

	/**
	 * Arguments arrive as id, otp and then counter, which is not the field order.
	 */
	public OtpToken(String tokenId, String otp, long ocraCounter) {
		super();
		this.tokenSerial = tokenId;
		this.counter = ocraCounter;
		this.otp = otp;
	}

	public long getCounter() {
		return counter;
	}

	public String getOtp() {
		return otp;
	}

	public String getTokenSerial() {
		return tokenSerial;
	}

	public void setCounter(long counter) {
		this.counter = counter;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}

	public void setTokenSerial(String tokenId) {
		this.tokenSerial = tokenId;
	}

}
