package com.ralvivia.freja.mobile.core;

public interface CryptoProvider {

    /**
     * @return a new instance of key exchange.
     */
    KeyExchange createContext();

    /**
     * Return hash value from input <code>data</code>, by using <code>algo</code> algorithm (SHA1, SHA256, SHA512)
     *
     * @param data
     * @param algo
     * @return the hash value
     */
    byte[] hash(byte[] data, MacAlgorithm algo) throws AppException;

    /**
     * Return the HMAC value of input <code>data</code>, using <code>keyBytes</code> and <code>algorithm</code> which is
     * one of
     * HMAC_SHA1, HMAC_SHA256, HMAC_SHA512.
     *
     * @param keyBytes the key in byte format.
     * @param data the data to create HMAC value.
     * @param algorithm the Algorithm object, which indicates the algorithm to be used.
     * @return the HMAC value
     * @throws AppException
     */
    byte[] hmac(byte[] keyBytes, byte[] data, MacAlgorithm algorithm) throws AppException;

    byte[] encrypt(byte[] data, byte[] key, CipherSuite keyType) throws AppException;

    byte[] decrypt(byte[] data, byte[] key, CipherSuite keyType) throws AppException;

    byte[] wrapKey(byte[] data, byte[] key, CipherSuite keyType) throws AppException;

    byte[] unwrapKey(byte[] data, byte[] key, CipherSuite keyType) throws AppException;

}
