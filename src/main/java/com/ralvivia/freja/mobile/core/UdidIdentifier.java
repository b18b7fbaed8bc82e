/*
 * Payload wrapping one UDID string, set at construction and exposed through getUdid.
 */
package com.ralvivia.freja.mobile.core;

public class UdidIdentifier implements Payload {

    private String udid;

    public UdidIdentifier(String udid) {
        this.udid = udid;
    }

    public String getUdid() {
        return udid;
    }
}
