package com.ralvivia.freja.stubs;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN, not part of the app: OCRA (RFC 6287) as the stand-in server checks the app's one-time
 * codes, for the suites it issues (a hex question and a time step, e.g. OCRA-1:HOTP-SHA256-8:QH64-T30S).
 * A code is accepted within a few time steps of the server's clock.
 */
final class StandInOcra {

    /** Steps before now that are still accepted (the app may round down), and after. */
    private static final int STEPS_BEFORE = 4;
    private static final int STEPS_AFTER = 1;
    /** How far back two codes read from QR codes may lie. */
    private static final int QR_STEPS_BEFORE = 20;

    private StandInOcra() {
    }

    static boolean matches(String suite, byte[] key, String question, String response) {
        long now = timeStep(suite);
        for (long step = now - STEPS_BEFORE; step <= now + STEPS_AFTER; step++) {
            if (compute(suite, key, question, step).equals(response)) {
                return true;
            }
        }
        return false;
    }

    /** Two codes of consecutive time steps. */
    static boolean matchesPair(String suite, byte[] key, String question, String first, String second) {
        long now = timeStep(suite);
        for (long step = now - QR_STEPS_BEFORE; step <= now + STEPS_AFTER; step++) {
            if (compute(suite, key, question, step).equals(first) && compute(suite, key, question, step + 1).equals(second)) {
                return true;
            }
        }
        return false;
    }

    private static long timeStep(String suite) {
        String time = suite.substring(suite.lastIndexOf("-T") + 2);
        long unit = time.endsWith("H") ? 3600 : time.endsWith("M") ? 60 : 1;
        long stepMillis = Long.parseLong(time.substring(0, time.length() - 1)) * unit * 1000;
        return System.currentTimeMillis() / stepMillis;
    }

    static String compute(String suite, byte[] key, String question, long step) {
        String[] function = suite.split(":")[1].split("-");
        int digits = Integer.parseInt(function[2]);
        byte[] suiteBytes = suite.getBytes(StandardCharsets.US_ASCII);
        byte[] message = new byte[suiteBytes.length + 1 + 128 + 8];
        System.arraycopy(suiteBytes, 0, message, 0, suiteBytes.length);
        StringBuilder paddedQuestion = new StringBuilder(question);
        while (paddedQuestion.length() < 256) {
            paddedQuestion.append('0');
        }
        for (int i = 0; i < 128; i++) {
            message[suiteBytes.length + 1 + i] = (byte) Integer.parseInt(paddedQuestion.substring(2 * i, 2 * i + 2), 16);
        }
        for (int i = 0; i < 8; i++) {
            message[message.length - 1 - i] = (byte) (step >>> (8 * i));
        }
        try {
            Mac mac = Mac.getInstance("Hmac" + function[1]);
            mac.init(new SecretKeySpec(key, "RAW"));
            byte[] hash = mac.doFinal(message);
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            String code = Integer.toString(binary % BigInteger.TEN.pow(digits).intValue());
            while (code.length() < digits) {
                code = "0" + code;
            }
            return code;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
