package com.ralvivia.freja.mobile.core;

/**
 * HMAC algorithm of an OCRA suite; CryptoUtils.digest also takes it to pick the plain hash of the
 * same family.
 */
public enum MacAlgorithm {
    HMAC_SHA1("HmacSHA1"),
    HMAC_SHA256("HmacSHA256"),
    HMAC_SHA512("HmacSHA512");

    /**
     * RFC 4226 asks for a shared secret of at least 128 bits.
     */
    private static final int MIN_KEY_LENGTH = 16;

    private String name;

    private MacAlgorithm(String name) {
        this.name = name;
    }

    /**
     * Substring match in declaration order, so a fragment such as "SHA" resolves to
     * HMAC_SHA1. An unknown name gives null.
     */
    public static MacAlgorithm fromName(String name) {
        for (MacAlgorithm macAlgorithm : MacAlgorithm.values()) {
            if (macAlgorithm.name.contains(name)) {
                return macAlgorithm;
            }
        }
        return null;
    }

    public String getAlgorithmName() {
        return name;
    }

    public int getMinKeyLength() {
        return MIN_KEY_LENGTH;
    }
}
