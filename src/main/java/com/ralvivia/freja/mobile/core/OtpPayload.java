package com.ralvivia.freja.mobile.core;

/**
 * Contains OTP and optionally serial of token to delete.
 */
public class OtpPayload implements Payload {

    /**
     * All fields are final and set only by the constructor.
     */
    private final String otp;

    private final String tokenSerial;

    private final boolean shouldDeleteToken;

    /**
     * Constructor
     *
     * @param otp
     *            The OTP
     * @param tokenSerial
     *            serial number of the token, may be null
     * @param shouldDeleteToken
     *            whether the token should be deleted
     */
    public OtpPayload(String otp, String tokenSerial, boolean shouldDeleteToken) {
        super();
        this.otp = otp;
        this.tokenSerial = tokenSerial;
        this.shouldDeleteToken = shouldDeleteToken;
    }

    /**
     * @return otp
     */
    public String getOtp() {
        return otp;
    }

    /**
     * @return TRUE if the token is to be deleted
     */
    public boolean getShouldDeleteToken() {
        return shouldDeleteToken;
    }

    /**
     * @return serial number of the token, may be null
     */
    public String getTokenSerial() {
        return tokenSerial;
    }

};
