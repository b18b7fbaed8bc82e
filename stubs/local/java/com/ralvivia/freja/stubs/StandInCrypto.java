package com.ralvivia.freja.stubs;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN, not part of the app: the stand-in server's AES and hash operations, as the app's
 * protocol uses them. Messages go AES/CBC/PKCS5 with a random IV in front; keys are wrapped with
 * AES/ECB without padding; PIN hashes are SHA-256 over the token serial and the PIN digits.
 */
final class StandInCrypto {

    private static final SecureRandom RANDOM = new SecureRandom();

    private StandInCrypto() {
    }

    static byte[] cbcEncrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = Arrays.copyOf(iv, 16 + encrypted.length);
        System.arraycopy(encrypted, 0, result, 16, encrypted.length);
        return result;
    }

    static byte[] cbcDecrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    static byte[] ecb(boolean encrypt, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA-256 over the serial's UTF-8 bytes followed by the PIN (or reset code) digits. */
    static byte[] pinHash(String serial, byte[] digits) {
        byte[] serialBytes = serial.getBytes(StandardCharsets.UTF_8);
        byte[] message = Arrays.copyOf(serialBytes, serialBytes.length + digits.length);
        System.arraycopy(digits, 0, message, serialBytes.length, digits.length);
        return sha256(message);
    }

    /** The OCRA question for a text: the hex of its SHA-256. */
    static String hexSha256(String text) {
        return StandInServer.hex(sha256(text.getBytes(StandardCharsets.UTF_8)));
    }
}
