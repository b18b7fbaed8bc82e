/*
 * Diffie-Hellman key agreement over a fixed group, used to derive a 32-byte secret and XOR it onto
 * caller data. getPublicKeyBytes must be called first: it creates a fresh key pair, stores it in
 * keyPair and returns the public value Y. Each call replaces the previous pair.
 * computeSharedSecret combines that private key with a peer's public value, and
 * encryptWithSharedSecret applies the result to randomData.
 */
package com.ralvivia.freja.mobile.core;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPublicKeySpec;

class DiffieHellmanKeyExchange implements KeyExchange {

	// Diffie-Hellman group parameters (p and g).
	private BigInteger prime = new BigInteger("178011905478542266528237562450159990145232156369120674273274450314442865788737020770612695252123463079567156784778466449970650770920727857050009668388144034129745221171818506047231150039301079959358067395348717066319802262019714966524135060945913707594956514672855690606794135837542707371727429551343320695239");
	private BigInteger generator = new BigInteger("174068207532402095185811980123523436538604490794561350978495831040599953488455823147851597408940950725307797094915759492368300574252438761037084473467180148876118103083043754985190983472601550494691329488083395492313850000361646482644608492304078721818959999056496097769368017749273708962006689187956744210730");

	/**
	 * Passed, together with prime and generator, to CryptoUtils.generateDhKeyPair.
	 */
	private int keySize = 512;

	private KeyPair keyPair = null;

	@Override
	public byte[] getPublicKeyBytes() throws AppException {
		try {
			keyPair = CryptoUtils.generateDhKeyPair(prime, generator, keySize);
			DHPublicKey publicKey = (DHPublicKey) keyPair.getPublic();
			// BigInteger.toByteArray gives big-endian two's complement, so a leading zero byte
			// appears when the top bit of Y is set.
			return publicKey.getY().toByteArray();
		} catch (GeneralSecurityException e) {
			throw new AppException("Failed to initialize.", e);
		}
	}

	public byte[] computeSharedSecret(byte[] publicKeyBytes) throws ConfigurationException, AppException {
		byte[] secret;
		// Calling this before getPublicKeyBytes fails with AppException, while bad peer input
		// fails with ConfigurationException.
		if (keyPair == null) {
			throw new AppException("Not already initialized.");
		}
		if (publicKeyBytes == null || publicKeyBytes.length < 1) {
			throw new ConfigurationException("publicKeyBytes are null or empty.");
		}

		byte[] rawBytes = null;

		try {
			// The peer bytes are read as signed two's complement, the same encoding that
			// toByteArray produces.
			BigInteger publicKeyBigInteger = new BigInteger(publicKeyBytes);
			DHPublicKeySpec publicKeySpec = new DHPublicKeySpec(publicKeyBigInteger, prime, generator);
			KeyFactory keyFactory = KeyFactory.getInstance("DH");
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

			KeyAgreement keyAgreement = KeyAgreement.getInstance("DH");
			keyAgreement.init(keyPair.getPrivate());
			keyAgreement.doPhase(publicKey, true);

			SecretKey secretKey = keyAgreement.generateSecret("AES");
			rawBytes = secretKey.getEncoded();
			// The secret should be 32 bytes; from longer output a leading zero
			// byte is skipped and 32 bytes are taken.
			if (rawBytes.length != 32) {
				if (rawBytes.length > 32) {
					// For example, 33 bytes starting with 0 yield bytes 1 to 32, and 33 bytes with
					// any other first byte yield bytes 0 to 31; fewer than 32 bytes throw.
					if (rawBytes[0] == 0) {
						secret = Arrays.copyOfRange(rawBytes, 1, 33);
					} else {
						secret = Arrays.copyOfRange(rawBytes, 0, 32);
					}
				} else {
					throw new AppException("Unexpected number of bytes: " + rawBytes.length);
				}
			} else {
				secret = Arrays.copyOfRange(rawBytes, 0, 32);
			}
		} catch (GeneralSecurityException e) {
			throw new AppException("Failed to generate shared secret.", e);
		} finally {
			// Runs on both success and failure; secret is a separate copy, so the returned value
			// is not cleared.
			if (rawBytes != null) {
				// Wipe raw key data from memory.
				Arrays.fill(rawBytes, (byte) 0);
			}
		}
		return secret;
	}

	@Override
	public byte[] encryptWithSharedSecret(byte[] publicKeyBytes, byte[] randomData) throws ConfigurationException, AppException {
		// randomData is checked before any key agreement work is done.
		if (randomData == null || randomData.length < 1) {
			throw new ConfigurationException("randomData bytes are null or empty.");
		}
		return CryptoUtils.xorBytes(computeSharedSecret(publicKeyBytes), randomData);
	}
}
