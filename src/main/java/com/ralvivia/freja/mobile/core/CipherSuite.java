/*
 * Lists the cipher suites with the algorithm name each maps to and its key length in bytes. The
 * three AES suites take 16, 24 and 32-byte keys; the RSA public-key suite has no fixed length and
 * reports 0.
 */
package com.ralvivia.freja.mobile.core;

public enum CipherSuite {
    AES_128(16, 3, "AES"),
    AES_192(24, 3, "AES"),
    AES_256(32, 3, "AES"),
    RSA_PUBLIC_KEY(1, "RSA");

    private int keyLength;
    private int flags;
    private String algorithm;

    /**
     *
     * @param aKeyLength
     *            length in bytes
     */
    private CipherSuite(int aKeyLength, int aFlags, String algo) {
        keyLength = aKeyLength;
        flags = aFlags;
        algorithm = algo;
    }

    private CipherSuite(int aFlags, String algo) {
        keyLength = 0;
        flags = aFlags;
        algorithm = algo;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public boolean isRsa() {
        return this == RSA_PUBLIC_KEY;
    }
}
