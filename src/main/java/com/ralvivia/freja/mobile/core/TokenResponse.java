/*
 * Immutable holder of a token's reply to a challenge: serial number, challenge, response, PIN hash
 * and PIN length. All five are strings kept exactly as passed to the constructor, with no checks.
 */
package com.ralvivia.freja.mobile.core;

public class TokenResponse {
	private String serialNumber;
	private String challenge;
	private String response;
	private String pinHash;
	private String pinLength;

	public TokenResponse(String serialNumber, String challenge, String response, String pinHash, String pinLength) {
		this.serialNumber = serialNumber;
		this.challenge = challenge;
		this.response = response;
		this.pinHash = pinHash;
		this.pinLength = pinLength;
	}

	public String getChallenge() {
		return challenge;
	}

	public String getPinHash() {
		return pinHash;
	}

	public String getPinLength() {
		return pinLength;
	}

	public String getResponse() {
		return response;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
