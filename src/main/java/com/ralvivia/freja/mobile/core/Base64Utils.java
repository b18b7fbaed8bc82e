package com.ralvivia.freja.mobile.core;

import android.util.Base64;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalValidationException;

/**
 * Base64 Utility, performs base64 encoding/decoding. Decoding can be performed with byte array or string as input.
 * encode/decode do the same for hex, the form of OCRA questions and key constants.
 */
public class Base64Utils {

    private static final String HEX_DIGITS = "0123456789abcdef";

    /**
     * Decodes string in base64 format into byte array
     */
    public static byte[] decodeBase64(String base64String) throws FmcInternalException {
        if (base64String == null) {
            throw new FmcInternalValidationException("base64String is null");
        }
        return Base64.decode(base64String, Base64.NO_WRAP);
    }

    /**
     * Decodes bytes in base64 format into byte array.
     */
    public static byte[] decodeBase64Bytes(byte[] base64StringAsBytes) throws FmcInternalException {
        if (base64StringAsBytes == null) {
            throw new FmcInternalValidationException("base64StringAsBytes is null");
        }
        return Base64.decode(base64StringAsBytes, Base64.NO_WRAP);
    }

    /**
     * Encodes byte array into string in base64 format
     */
    public static String encodeBase64(byte[] data) throws FmcInternalException {
        if (data == null) {
            throw new FmcInternalValidationException("data is null");
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Encodes byte array into a lower-case hex string
     */
    public static String encode(byte[] data) throws FmcInternalException {
        if (data == null) {
            throw new FmcInternalValidationException("data is null");
        }
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(HEX_DIGITS.charAt((b >> 4) & 0xf)).append(HEX_DIGITS.charAt(b & 0xf));
        }
        return hex.toString();
    }

    /**
     * Decodes a hex string into byte array
     */
    public static byte[] decode(String hexString) throws FmcInternalException {
        if (hexString == null || hexString.length() % 2 != 0) {
            throw new FmcInternalValidationException("hexString is null or of odd length");
        }
        byte[] data = new byte[hexString.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
