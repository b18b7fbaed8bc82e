/*
 * Checks how CryptoUtils handles a token key. It covers raw CBC encryption under a session key
 * with a random IV, reencrypt moving that key under a PIN key, and a length check on keys. JUnit
 * builds a new instance for each test, so every test gets fresh random keys.
 */
package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalValidationException;

import org.junit.Test;

import java.util.Arrays;

public class CryptoUtilsTest {

    private final byte[] sessionKey = CoreUtils.randomBytes(32);
    private final byte[] pinKey = CoreUtils.randomBytes(32);
    private final byte[] tokenKey = CoreUtils.randomBytes(32);

    @Test
    public void tokenKeySentUnderTheSessionKeyEndsUpUnderThePinKey() throws Exception {
        // What the server side encrypts for a message (CBC, random IV) the client decrypts.
        byte[] sent = CryptoUtils.encryptRaw(sessionKey, tokenKey, CipherSuite.AES_256);
        // Two encryptions of the same data differ because the IV is random each time.
        assertFalse(Arrays.equals(sent, CryptoUtils.encryptRaw(sessionKey, tokenKey, CipherSuite.AES_256)));
        assertArrayEquals(tokenKey, CryptoUtils.decryptRaw(sessionKey, sent, CipherSuite.AES_256));

        byte[] stored = CryptoUtils.reencrypt(sessionKey, sent, pinKey, CipherSuite.AES_256);

        // reencrypt gives the same bytes as a direct encryptWithKey, so encryptWithKey yields the
        // same output for the same key and data.
        assertArrayEquals(stored, CryptoUtils.encryptWithKey(pinKey, tokenKey, CipherSuite.AES_256));
        assertArrayEquals(tokenKey, CryptoUtils.decryptWithKey(pinKey, stored, CipherSuite.AES_256));
    }

    @Test(expected = FmcInternalValidationException.class)
    public void keyOfTheWrongLengthIsRefused() throws Exception {
        // A 16-byte key with AES_256 must be refused, not padded or cut.
        CryptoUtils.encryptRaw(new byte[16], tokenKey, CipherSuite.AES_256);
    }
}
