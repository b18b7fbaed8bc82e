/*
 * Checks OCRA responses from ChallengeUtils in two ways. computeResponse works on a StoredToken
 * whose key is encrypted under a PIN hash. computeOcra is called directly with raw keys, question
 * strings and an optional PIN hash. The time test also checks how a time in milliseconds maps to a
 * one-minute step.
 */
package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertEquals;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/**
 * RFC 6287 appendix C vectors.
 */
public class ChallengeUtilsTest {

    /**
     * ASCII keys of 20, 32 and 64 bytes, used with the SHA1, SHA256 and SHA512 suites.
     */
    private static final byte[] KEY20 = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] KEY32 = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] KEY64 = "1234567890123456789012345678901234567890123456789012345678901234".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void timeBasedOtpOfAStoredTokenMatchesTheRfc() throws Exception {
        // The token key is held encrypted under the PIN hash, as provisioning stores it.
        byte[] pinHash = CoreUtils.computeHmac("serial", "1234".getBytes(StandardCharsets.UTF_8));
        // computeResponse gets the encrypted key and the same pinHash, so the expected value holds
        // only if the key it uses is the one decrypted with that hash.
        byte[] storedKey = CryptoUtils.encryptWithKey(pinHash, KEY64, CipherSuite.AES_256);
        StoredToken token = new StoredToken("serial", FmcTokenUsageEnum.OFFLINE, "OCRA-1:HOTP-SHA512-8:QN08-T1M", storedKey, "icv");
        long minutes = 0x132d0b6L;

        // The time is the last millisecond of the step (minutes * 60000 + 59999), yet the
        // timestamp returned is still minutes, so the step is the time divided by 60000, rounded
        // down.
        TimestampedValue otp = ChallengeUtils.computeResponse(token, "00000000", minutes * 60000L + 59999L, pinHash, false, null);

        assertEquals("95209754", otp.getValue());
        assertEquals(minutes, otp.getTimestamp());
        // At exactly minutes * 60000 with the fifth argument true, the step reported is minutes -
        // 1, the one before.
        assertEquals(minutes - 1, ChallengeUtils.computeResponse(token, "0", minutes * 60000L, pinHash, true, null).getTimestamp());
        // A one-digit question length at the end of the suite is read as that digit.
        StoredToken shortQuestion = new StoredToken("serial", FmcTokenUsageEnum.OFFLINE, "OCRA-1:HOTP-SHA512-8:QN8", storedKey, "icv");
        assertEquals(8, ChallengeUtils.computeResponse(shortQuestion, "1234", 0L, pinHash, false, null).getValue().length());
    }

    @Test
    public void oneWayAndPinSuitesMatchTheRfc() throws Exception {
        String[] questions = {"00000000", "11111111", "22222222"};
        String[] expected = {"237653", "243178", "653583"};
        for (int i = 0; i < questions.length; i++) {
            // Each question goes in as the hex of its decimal value: "00000000" becomes "0" and
            // "11111111" becomes "a98ac7".
            String q = new java.math.BigInteger(questions[i]).toString(16);
            assertEquals(expected[i], ChallengeUtils.computeOcra("OCRA-1:HOTP-SHA1-6:QN08", KEY20, null, q, null, null, null));
        }
        // The PSHA1 suite takes a SHA-1 hash of the PIN, computed here from its ASCII digits.
        byte[] pinSha1 = CryptoUtils.digest("1234".getBytes(StandardCharsets.US_ASCII), MacAlgorithm.HMAC_SHA1);
        assertEquals("83238735", ChallengeUtils.computeOcra("OCRA-1:HOTP-SHA256-8:QN08-PSHA1", KEY32, null, "0", pinSha1, null, null));
    }
}
