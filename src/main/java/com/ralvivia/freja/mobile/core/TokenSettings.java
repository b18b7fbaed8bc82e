/*
 * Mutable bean for a token's key, OCRA suite, serial number and usage. All four are strings, null
 * until set through their setters.
 */
package com.ralvivia.freja.mobile.core;

public class TokenSettings {

	private String key;
	private String ocraSuite;
	private String serialNumber;
	private String usage;

	public String getKey() {
		return key;
	}

	public String getOcraSuite() {
		return ocraSuite;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getUsage() {
		return usage;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOcraSuite(String ocraSuite) {
		this.ocraSuite = ocraSuite;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	@Override
	public String toString() {
		// The output includes the key value verbatim alongside the other three fields, so anything
		// that prints this object also prints the key.
		return "[serialNumber: " + serialNumber + ", ocraSuite: " + ocraSuite + ", key: " + key + ", usage: " + usage + "]";
	}

}
