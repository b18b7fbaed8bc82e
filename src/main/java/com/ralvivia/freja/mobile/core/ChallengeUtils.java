/*
 * Computes OCRA-style challenge responses and HOTP codes from token keys stored encrypted under a
 * PIN hash. computeResponse normalises the suite and question, turns the clock into a time-step
 * counter, unwraps the key and hands everything to computeOcra. computeOcra lays out the suite's
 * data inputs in one byte message, HMACs it and truncates the digest to a fixed number of decimal
 * digits. The padding helpers share static lookup tables built once at class load, and each
 * unwrapped key buffer is wiped in a finally block.
 */
package com.ralvivia.freja.mobile.core;

import androidx.annotation.Nullable;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.math.BigInteger;

public class ChallengeUtils {

    // zeroPads[i] holds 2 * i zeros
    private static String[] zeroPads = new String[512];

    static {
        // Each entry is built by copying the growing builder, so index 511 holds 1022 zeros; the
        // padding helpers index it by the number of missing bytes.
        StringBuilder zeros = new StringBuilder();
        for (int i = 0; i < zeroPads.length; i++) {
            zeroPads[i] = zeros.toString();
            zeros.append("00");
        }
    }

    /**
     * Indexed by the code digit count, so computeOcra can take codes of at most 8 digits; for 6
     * digits the digest is reduced modulo 1000000.
     */
    private static final int[] powersOfTen = { 1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000};

    /**
     * Indexed by how many leading digits the decimal code is short; entry i holds i zeros.
     */
    private static final String[] zeroPrefixes = {
      "",
      "0",
      "00",
      "000",
      "0000",
      "00000",
      "000000",
      "0000000",
      "00000000",
      "000000000"
    };

    /**
     * The names are tried in the order sha1, sha256, sha512, and a match counts only at an index
     * above 1; a suite naming none of them raises FmcInternalException.
     */
    public static MacAlgorithm digestForSuite(final String suite) throws FmcInternalException {
        if (suite.toLowerCase().indexOf("sha1") > 1) {
            return MacAlgorithm.HMAC_SHA1;
        } else if (suite.toLowerCase().indexOf("sha256") > 1) {
            return MacAlgorithm.HMAC_SHA256;
        } else if (suite.toLowerCase().indexOf("sha512") > 1) {
            return MacAlgorithm.HMAC_SHA512;
        } else {
            throw new FmcInternalException("Wrong OCRA suite. There is no digest algorithm in OCRA suite.");
        }
    }

    public static TimestampedValue computeResponse(StoredToken token,
                                                   final String question,
                                                   final long timeInMillis,
                                                   final byte[] pinCode,
                                                   final boolean roundDown,
                                                   @Nullable final Integer timeOutside) throws FmcInternalException {
        final String suite = token.getSuite();
        final String effectiveSuite;
        // replace T parameter if timeOutside is used
        if (timeOutside != null) {
            // With timeOutside set, the first time-step token such as T30S becomes T1S, so the
            // counter below counts whole seconds; only whether timeOutside is null matters here.
            effectiveSuite = suite.replaceFirst("T\\d+[S|M|H]", "T1S");
        } else {
            effectiveSuite = suite;
        }
        final String convertedQuestion;
        // numeric question is converted to hex
        if (effectiveSuite.contains("QN")) {
            // The "0" prefix lets an empty question parse as zero; for example "123456" becomes
            // the hex string "1e240".
            convertedQuestion = new BigInteger("0" + question, 10).toString(16);
        } else if (effectiveSuite.contains("QA")) {
            convertedQuestion = Base64Utils.encode(question.getBytes());
        } else if (effectiveSuite.contains("QH")) {
            convertedQuestion = question;
        } else {
            throw new FmcInternalException("Unsupported question format. Please use QN, QH or QA.");
        }

        byte[] derivedKey = null;

        try {
            // The HMAC key is the stored token key decrypted with the PIN hash; it is wiped in
            // finally on every exit.
            derivedKey = CryptoUtils.decryptWithKey(pinCode, token.getKey(), CipherSuite.AES_256);
            final AlgorithmSpec algorithm = AlgorithmSpec.parse(effectiveSuite);

            long timecounter = 0;
            if (algorithm.getPolicy().hasTimeout()) {
                // Integer division in steps gives the number of whole time steps; with a time
                // amount of 30, one second per unit and 90000 ms the counter is 90000/30/1/1000 =
                // 3.
                timecounter = timeInMillis / algorithm.getPolicy().getTimeAmount() / algorithm.getPolicy().getTimeUnitSeconds() / 1000L;
                if (roundDown) {
                    // roundDown selects the previous step, 2 in the example above, and that
                    // lowered value is also the one returned with the response.
                    timecounter -= 1;
                }
            }

            String hexTime = Long.toHexString(timecounter);

            // The PIN hash serves twice: as the AES key that unwrapped derivedKey and as the
            // password input that computeOcra adds when the suite names a PSHA part.
            final String response = computeOcra(effectiveSuite, derivedKey, null, convertedQuestion, pinCode, null, hexTime);
            return new TimestampedValue(response, timecounter);
        } finally {
            CoreUtils.wipeBytes(derivedKey);
        }
    }

    /**
     * Left-pads a hex string with zeros to length bytes (2 * length characters); for "abc" and 8
     * bytes, 8 - 1 - 1 = 6 pads give 12 zeros, then one more "0" for the odd length, 16 characters
     * in all. Longer input comes back unchanged.
     */
    private static String padHex(String hex, int length) {
        if (hex.length() >= length * 2) {
            return hex;
        }

        if (hex.length() % 2 == 0) {
            hex = zeroPads[length - hex.length() / 2] + hex;
        } else {
            hex = zeroPads[length - hex.length() / 2 - 1] + "0" + hex;
        }

        return hex;
    }

    public static String computeOcra(final String ocraSuite,
                                     final byte[] key,
                                     final String counter,
                                     final String question,
                                     final byte[] pinCode,
                                     final String session,
                                     final String time)
            throws FmcInternalException {

        // The default-charset byte count matches the getBytes copy below, so every later offset
        // starts right after the suite and its separator.
        int suiteLen = ocraSuite.getBytes().length;
        int totalLen;
        int counterLen;
        int questionLen;
        int pinLen;
        int sessionLen;
        int timeLen;
        byte[] msg;

        // cryptoFunction
        String cryptoFunction = ocraSuite.split(":")[1];

        // dataInput
        String dataInput = ocraSuite.split(":")[2];

        // The digit count is the number after the last "-" in the crypto function, for example 6
        // in a function ending "-6".
        MacAlgorithm macAlgorithm = digestForSuite(cryptoFunction);

        // crypto function
        int codeDigits = Integer.decode(cryptoFunction.substring(cryptoFunction
                                                                     .lastIndexOf("-") + 1));

        // Counter
        String paddedCounter;
        // Each part present in the data input gets a fixed length in bytes: counter 8, question
        // 128, password 20/32/64, session 64 to 512, time 8; absent parts get length 0 and are
        // left out of the message.
        if (dataInput.toLowerCase().startsWith("c")) {
            paddedCounter = padHex(counter, 8);
            counterLen = 8;
        } else {
            paddedCounter = counter;
            counterLen = 0;
        }

        // Question, zero padded on the right
        String paddedQuestion;
        // The question is padded on the right to 128 bytes, unlike the other parts; "1e240" gets
        // 250 zeros and a final "0", 256 characters.
        if (dataInput.toLowerCase().startsWith("q") || (dataInput.toLowerCase().indexOf("-q") >= 0)) {
            paddedQuestion = padHexSuffix(question, 128);
            questionLen = 128;
        } else {
            paddedQuestion = question;
            questionLen = 0;
        }

        // Password
        byte[] paddedPin;
        // The PSHA checks run in turn on the running value, so the last matching size sets both
        // the padded password and pinLen.
        if (dataInput.toLowerCase().indexOf("psha1") > 1) {
            pinLen = 20;
            paddedPin = padBytes(pinCode, 20);
        } else {
            paddedPin = pinCode;
            pinLen = 0;
        }

        if (dataInput.toLowerCase().indexOf("psha256") > 1) {
            pinLen = 32;
            paddedPin = padBytes(paddedPin, 32);
        }

        if (dataInput.toLowerCase().indexOf("psha512") > 1) {
            paddedPin = padBytes(paddedPin, 64);
            pinLen = 64;
        }

        //Session information
        String paddedSession;
        // The session checks chain like the password checks; the largest matching size wins.
        if (dataInput.toLowerCase().indexOf("s064") > 1) {
            paddedSession = padHex(session, 64);
            sessionLen = 64;
        } else {
            paddedSession = session;
            sessionLen = 0;
        }

        if (dataInput.toLowerCase().indexOf("s128") > 1) {
            paddedSession = padHex(paddedSession, 128);
            sessionLen = 128;
        }

        if (dataInput.toLowerCase().indexOf("s256") > 1) {
            sessionLen = 256;
            paddedSession = padHex(paddedSession, 256);
        }

        if (dataInput.toLowerCase().indexOf("s512") > 1) {
            sessionLen = 512;
            paddedSession = padHex(paddedSession, 512);
        }


        // Time
        String paddedTime;
        // Time counts when the data input starts with "t" or contains "-t" past index 1.
        if (dataInput.toLowerCase().startsWith("t")
                || (dataInput.toLowerCase().indexOf("-t") > 1)) {
            paddedTime = padHex(time, 8);
            timeLen = 8;
        } else {
            paddedTime = time;
            timeLen = 0;
        }

        // Put the bytes of "ocraSuite" parameters into the message
        totalLen = suiteLen + counterLen + questionLen + pinLen + sessionLen
                + timeLen + 1;
        // The extra byte is the 0x00 separator written right after the suite.
        msg = new byte[totalLen];

        // Add the given suite
        byte[] bArray = ocraSuite.getBytes();
        System.arraycopy(bArray, 0, msg, 0, bArray.length);
        // Parts follow in the fixed order counter, question, password, session, time, each offset
        // being suiteLen + 1 plus the lengths of the parts before it.
        msg[bArray.length] = 0x00;

        // Add the counter
        if (counterLen > 0) {
            bArray = hexToBytes(paddedCounter);
            System.arraycopy(bArray, 0, msg, suiteLen + 1, bArray.length);
        }

        // Add the question
        if (questionLen > 0) {
            bArray = hexToBytes(paddedQuestion);
            System.arraycopy(bArray, 0, msg, suiteLen + 1 + counterLen,
                    bArray.length);
        }

        // Add the password
        if (pinLen > 0) {
            System.arraycopy(paddedPin, 0, msg, suiteLen + 1 + counterLen
                    + questionLen, paddedPin.length);
        }

        // Add the sessionInformation
        if (sessionLen > 0) {
            bArray = hexToBytes(paddedSession);
            System.arraycopy(bArray, 0, msg, suiteLen + 1 + counterLen
                    + questionLen + pinLen, bArray.length);
        }

        // Add the time
        if (timeLen > 0) {
            bArray = hexToBytes(paddedTime);
            System.arraycopy(bArray, 0, msg, suiteLen + 1 + counterLen
                            + questionLen + pinLen + sessionLen,
                    bArray.length);
        }

        // Result
        byte[] result = CryptoUtils.hmac(key, msg, macAlgorithm);
        // Dynamic truncation: the low four bits of the last digest byte pick a start offset from 0
        // to 15, and the four bytes there form the value.
        int offset = result[result.length - 1] & 0xf;
        // Masking the first byte with 0x7f clears the sign bit, so binary is never negative and
        // the modulo below stays in range.
        int binary = ((result[offset] & 0x7f) << 24)
                | ((result[offset + 1] & 0xff) << 16)
                | ((result[offset + 2] & 0xff) << 8) | (result[offset + 3] & 0xff);
        // For example binary 1234567890 with 6 digits gives 567890.
        int otp = binary % powersOfTen[codeDigits];
        String code = Integer.toString(otp);
        // Short results are left-filled, so 4321 with 6 digits becomes "004321".
        if (code.length() < codeDigits) {
            code = zeroPrefixes[codeDigits
                    - code.length()] + code;
        }

        return code;
    }

    /**
     * Computes the HOTP value of the token key unwrapped with the PIN hash.
     *
     * @param encryptedKey The token key, wrapped under pinHash
     * @param algorithmSpecification The complete algorithm spec comprising the encryption and mac algorithm
     * @param pinHash The key the token key is wrapped under
     * @return The computed HOTP value
     * @throws FmcInternalException FmcInternalException
     */
    public static String computeEncryptedOtp(final byte[] encryptedKey,
                                             final String algorithmSpecification,
                                             final byte[] pinHash) throws FmcInternalException {

        byte[] clearKey = null;
        try {
            // Parsing first means a malformed specification fails before any key is unwrapped.
            AlgorithmSpec algorithmSpecificationInternal = AlgorithmSpec.parse(algorithmSpecification);
            clearKey = CryptoUtils.decryptWithKey(pinHash, encryptedKey, CipherSuite.AES_256);
            // The unwrapped token key serves as the HOTP key with a fixed counter of 0; the buffer
            // is wiped in finally.
            return HotpGenerator.generateHotp(0L, clearKey, algorithmSpecificationInternal.getMac().getIterations(), algorithmSpecificationInternal.getMac().getAlgorithm().getAlgorithmName());
        } finally {
            CoreUtils.wipeBytes(clearKey);
        }
    }

    /**
     * Left-pads with zero bytes to length, so a 3-byte value padded to 20 gets 17 leading zeros; a
     * value at least that long comes back as is.
     */
    private static byte[] padBytes(byte[] value, int length) {
        int targetLength = length;
        int valueLength = value.length;
        byte[] newValue;
        if (valueLength < targetLength) {
            newValue = new byte[targetLength];
            System.arraycopy(value, 0, newValue, targetLength - valueLength, valueLength);
            value = newValue;
        }
        return value;
    }

    /**
     * Mirror of padHex that appends the zeros instead, as the question part of the OCRA message
     * needs.
     */
    private static String padHexSuffix(String hex, int length) {
        if (hex.length() >= length * 2) {
            return hex;
        }

        if (hex.length() % 2 == 0) {
            hex = hex + zeroPads[length - hex.length() / 2];
        } else {
            hex = hex + zeroPads[length - hex.length() / 2 - 1] + "0";
        }

        return hex;
    }

    private static byte[] hexToBytes(String hex) {
        // the leading "10" keeps leading zero bytes; its byte is dropped again
        byte[] bArray = (new BigInteger("10" + hex, 16)).toByteArray();
        // Dropping byte 0 removes the marker; for "00ff" the number 0x1000ff yields 10 00 ff, and
        // the result is 00 ff.
        byte[] retval = new byte[bArray.length - 1];
        System.arraycopy(bArray, 1, retval, 0, retval.length);
        return retval;
    }


}
