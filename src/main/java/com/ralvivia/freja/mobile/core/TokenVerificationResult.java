package com.ralvivia.freja.mobile.core;

/**
 * Whether the server accepted the one-time codes of a token, and which token it was.
 */
public class TokenVerificationResult {

    private final String tokenSerial;
    private final boolean verificationSuccessful;

    public TokenVerificationResult(String tokenSerial, boolean verificationSuccessful) {
        this.tokenSerial = tokenSerial;
        this.verificationSuccessful = verificationSuccessful;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }

    public boolean getIsVerificationSuccessful() {
        return verificationSuccessful;
    }
}
