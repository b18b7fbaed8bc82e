/*
 * Payload holding one serial number string, which the constructor sets and the getter reads back.
 */
package com.ralvivia.freja.mobile.core;

public class SerialNumberToken implements Payload {
    private String serialNumber;

    public SerialNumberToken(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
