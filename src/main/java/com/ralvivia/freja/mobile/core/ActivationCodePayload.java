/*
 * Carries one activation code string as a Payload, set once in the constructor and read back
 * through its getter.
 */
package com.ralvivia.freja.mobile.core;

public class ActivationCodePayload implements Payload {
    private String activationCode;

    public ActivationCodePayload(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getActivationCode() {
        return activationCode;
    }
}
