/*
 * Payload pairing a serial number with a response string; both are set once in the constructor and
 * read through getters.
 */
package com.ralvivia.freja.mobile.core;

public class SerialResponse implements Payload {

    private String serialNumber;

    private String response;

    public SerialResponse(String serialNumber , String response){
        this.serialNumber = serialNumber;
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public String getSerialNumber() {

        return serialNumber;
    }

}
