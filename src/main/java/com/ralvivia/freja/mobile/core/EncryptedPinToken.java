package com.ralvivia.freja.mobile.core;

/**
 * A token's new PIN for a PIN reset: the serial, the encrypted RPC and PIN hashes, and the PIN
 * length.
 */
public class EncryptedPinToken {
	private String serialNumber;
	private String pinRpcData;
	private int pinSize;

	public EncryptedPinToken(String serialNumber, String pinRpcData, int pinSize) {
		this.serialNumber = serialNumber;
		this.pinRpcData = pinRpcData;
		this.pinSize = pinSize;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getPinRpcData() {
		return pinRpcData;
	}

	public int getPinSize() {
		return pinSize;
	}
}
