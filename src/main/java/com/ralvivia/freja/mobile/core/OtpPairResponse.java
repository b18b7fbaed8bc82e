package com.ralvivia.freja.mobile.core;

/**
 * Two consecutive one-time codes of a token, read from the old device's QR codes, sent to prove
 * the token before reprovisioning.
 */
public class OtpPairResponse implements Payload {

    private final String tokenSerial;
    private final String otp1;
    private final String otp2;

    public OtpPairResponse(String tokenSerial, String otp1, String otp2) {
        this.tokenSerial = tokenSerial;
        this.otp1 = otp1;
        this.otp2 = otp2;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public String getOtp1() {
        return otp1;
    }

    public String getOtp2() {
        return otp2;
    }
}
