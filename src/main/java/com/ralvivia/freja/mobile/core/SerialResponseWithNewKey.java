/*
 * Payload pairing a serial number with two response strings, one plain and one for the new key;
 * all three are set only in the constructor and are read through getters.
 */
package com.ralvivia.freja.mobile.core;

public class SerialResponseWithNewKey implements Payload {

    private String serialNumber;

    private String response;

    private String responseNewKey;

    public SerialResponseWithNewKey (String serialNumber , String response, String responseNewKey){
        this.serialNumber = serialNumber;
        this.response = response;
        this.responseNewKey = responseNewKey;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseNewKey() {
        return responseNewKey;
    }

    public String getSerialNumber() {

        return serialNumber;
    }

}
