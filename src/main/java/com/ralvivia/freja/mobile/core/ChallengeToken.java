/*
 * Payload grouping a serial number with a challenge and its response; all three come from the
 * constructor, which checks none of them, and are read back through getters.
 */
package com.ralvivia.freja.mobile.core;

public class ChallengeToken implements Payload {
    private String serialNumber;
    private String challenge;
    private String response;

    public ChallengeToken(String serialNumber, String challenge, String response) {
        this.serialNumber = serialNumber;
        this.challenge = challenge;
        this.response = response;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getResponse() {
        return response;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
