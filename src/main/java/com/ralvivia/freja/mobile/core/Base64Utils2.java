package com.ralvivia.freja.mobile.core;

import android.util.Base64;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalValidationException;

/**
 * Base64 Utility, performs base64 encoding/decoding. Decoding can be performed with byte array or string as input.
 */
public class Base64Utils2 {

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
}
