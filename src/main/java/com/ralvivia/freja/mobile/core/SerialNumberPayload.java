/*
 * Payload carrying a single serial number string, fixed at construction and exposed only through
 * its getter.
 */
package com.ralvivia.freja.mobile.core;

public class SerialNumberPayload implements Payload {

    private String serialNumber;

    public SerialNumberPayload(final String serialNumber){
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {

        return serialNumber;
    }

}
