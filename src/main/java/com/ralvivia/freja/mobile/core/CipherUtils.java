package com.ralvivia.freja.mobile.core;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES operations behind CryptoUtilsImpl. Each takes (data, key, suite). The ECB pair works on
 * whole blocks without padding (keys wrapped under keys); the CBC pair pads with PKCS5 and carries
 * a random IV in front of the ciphertext.
 */
class CipherUtils {

    private static final CipherSpec ECB = new CipherSpec(CipherSpec.CipherMode.ECB, CipherSpec.Padding.NoPadding);
    private static final CipherSpec CBC = new CipherSpec(CipherSpec.CipherMode.CBC, CipherSpec.Padding.PKCS5Padding);

    /**
     * AES/ECB encryption of data under key.
     */
    static byte[] encryptEcbWithKey(byte[] data, byte[] key, CipherSuite suite) throws AppException {
        return run(Cipher.ENCRYPT_MODE, ECB, data, key, suite, null);
    }

    /**
     * AES/ECB decryption of data under key.
     */
    static byte[] decryptEcbWithKey(byte[] data, byte[] key, CipherSuite suite) throws AppException {
        return run(Cipher.DECRYPT_MODE, ECB, data, key, suite, null);
    }

    /**
     * AES/CBC encryption of data under key; the result is IV followed by the ciphertext.
     */
    static byte[] encryptCbcWithKey(byte[] data, byte[] key, CipherSuite suite) throws AppException {
        try {
            byte[] iv = new IvGenerator(suite).generateIv();
            byte[] encrypted = run(Cipher.ENCRYPT_MODE, CBC, data, key, suite, iv);
            byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            return result;
        } catch (GeneralSecurityException e) {
            throw new AppException(e);
        }
    }

    /**
     * AES/CBC decryption of what encryptCbcWithKey gives: the IV is read from the front of data.
     */
    static byte[] decryptCbcWithKey(byte[] data, byte[] key, CipherSuite suite) throws AppException {
        try {
            int ivLength = IvGenerator.ivLength(suite);
            byte[] iv = Arrays.copyOfRange(data, 0, ivLength);
            return run(Cipher.DECRYPT_MODE, CBC, Arrays.copyOfRange(data, ivLength, data.length), key, suite, iv);
        } catch (GeneralSecurityException e) {
            throw new AppException(e);
        }
    }

    private static byte[] run(int mode, CipherSpec spec, byte[] data, byte[] key, CipherSuite suite, byte[] iv) throws AppException {
        if (key.length != suite.getKeyLength()) {
            throw new ConfigurationException("key must be " + suite.getKeyLength() + " bytes for " + suite);
        }
        try {
            CipherSpec.checkPadding(spec);
            Cipher cipher = Cipher.getInstance(spec.describeWith(suite));
            SecretKeySpec secretKey = new SecretKeySpec(key, suite.getAlgorithm());
            if (iv == null) {
                cipher.init(mode, secretKey);
            } else {
                cipher.init(mode, secretKey, new IvParameterSpec(iv));
            }
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new AppException(e);
        }
    }
}
