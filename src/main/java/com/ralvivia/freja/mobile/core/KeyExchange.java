/*
 * Key exchange contract: publish the local public key, then encrypt data using the shared secret.
 */
package com.ralvivia.freja.mobile.core;

public interface KeyExchange {

	byte[] getPublicKeyBytes() throws AppException;

	byte[] encryptWithSharedSecret(byte[] publicKeyBytes, byte[] randomData) throws ConfigurationException, AppException;
}
