/*
 * Payload carrying one final token serial string, set at construction and returned unchanged by
 * its getter.
 */
package com.ralvivia.freja.mobile.core;

public class TokenSerialPayload implements Payload {

    private final String tokenSerial;

    public TokenSerialPayload(final String tokenSerial) {
        this.tokenSerial = tokenSerial;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }
}
