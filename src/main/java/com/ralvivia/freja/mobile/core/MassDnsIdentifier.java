/*
 * Payload carrying one mass DNS name, fixed at construction and read through its getter.
 */
package com.ralvivia.freja.mobile.core;

public class MassDnsIdentifier implements Payload {

    private String massDnsName;

    public MassDnsIdentifier(String massDnsName) {
        this.massDnsName = massDnsName;
    }

    public String getMassDnsName() {
        return massDnsName;
    }
}
