/*
 * Implements the crypto provider by mapping each operation to a platform primitive. Key agreement
 * contexts come from a Diffie-Hellman exchange, while hash and hmac call MessageDigest and Mac
 * directly. The four cipher calls delegate to CipherUtils: encrypt and decrypt use its Cbc
 * helpers, and key wrapping uses its Ecb helpers. Null or too-short inputs are rejected up front
 * with ConfigurationException, and security-provider failures are rethrown as AppException.
 */
package com.ralvivia.freja.mobile.core;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtilsImpl implements CryptoProvider {

    @Override
    public KeyExchange createContext() {
        return new DiffieHellmanKeyExchange();
    }

    @Override
    public byte[] hash(byte[] data, MacAlgorithm algo) throws AppException {
        if (data == null) {
            throw new ConfigurationException("data is null.");
        }

        MessageDigest md = null;
        try {
            // The HMAC enum value only picks the digest family here, and no key is involved;
            // HMAC_SHA256, for example, yields a plain SHA-256 digest of data.
            if (MacAlgorithm.HMAC_SHA1 == algo) {
                md = MessageDigest.getInstance("SHA-1");
            } else if (MacAlgorithm.HMAC_SHA256 == algo) {
                md = MessageDigest.getInstance("SHA-256");
            } else if (MacAlgorithm.HMAC_SHA512 == algo) {
                md = MessageDigest.getInstance("SHA-512");
            }

            return md.digest(data);
        } catch (GeneralSecurityException e) {
            throw new AppException(e);
        }
    }

    @Override
    public byte[] hmac(byte[] keyBytes, byte[] data, MacAlgorithm algorithm) throws AppException {
        if (keyBytes == null) {
            throw new ConfigurationException("keyBytes is null.");
        }

        if (data == null) {
            throw new ConfigurationException("data is null.");
        }

        // The key length is checked against the algorithm's minimum before any provider lookup, so
        // a short key fails at once with ConfigurationException.
        if (keyBytes.length < algorithm.getMinKeyLength()) {
            throw new ConfigurationException("key length must be at least " + algorithm.getMinKeyLength() + " bytes.");
        }

        Mac mac = null;
        try {
            // The key bytes are wrapped as given, and a new Mac is created on each call, so calls
            // share no state.
            SecretKeySpec key = new SecretKeySpec(keyBytes, "RAW");
            mac = Mac.getInstance(algorithm.getAlgorithmName());
            mac.init(key);

            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new AppException(e);
        }
    }

    @Override
    public byte[] encrypt(byte[] data, byte[] key, CipherSuite keyType) throws AppException {
        return CipherUtils.encryptCbcWithKey(data, key, keyType);
    }

    @Override
    public byte[] decrypt(byte[] data, byte[] key, CipherSuite keyType) throws AppException {
        return CipherUtils.decryptCbcWithKey(data, key, keyType);
    }

    @Override
    public byte[] wrapKey(byte[] data, byte[] key, CipherSuite keyType) throws AppException {

        return CipherUtils.encryptEcbWithKey(data, key, keyType);
    }

    @Override
    public byte[] unwrapKey(byte[] data, byte[] key, CipherSuite keyType) throws AppException {

        return CipherUtils.decryptEcbWithKey(data, key, keyType);
    }
}
