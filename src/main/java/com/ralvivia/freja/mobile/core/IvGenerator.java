/*
 * Produces random initialization vectors for the cipher suite fixed at construction, drawing them
 * from one SecureRandom per instance. The length comes from ivLength, which rejects unsupported
 * suites when generateIv is called, not at construction.
 */
package com.ralvivia.freja.mobile.core;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

class IvGenerator {

    private SecureRandom random = null;
    private CipherSuite keyType = null;

    IvGenerator(CipherSuite keyType) {
        this.random = new SecureRandom();
        this.keyType = keyType;
    }

    static int ivLength(CipherSuite keyType) throws GeneralSecurityException {
        int ivLength;
        switch (keyType) {
            case AES_128:
            case AES_192:
            case AES_256:
                // AES always uses a 128-bit block whatever the key size, so 128-, 192- and 256-bit
                // keys all get 16 bytes.
                ivLength = 16;
                break;
            default:
                throw new GeneralSecurityException("IV not supported for given keyType :" + keyType.name());
        }
        return ivLength;
    }

    byte[] generateIv() throws GeneralSecurityException {
        return CryptoUtils.generateRandomBytes(random, ivLength(keyType));
    }
}
