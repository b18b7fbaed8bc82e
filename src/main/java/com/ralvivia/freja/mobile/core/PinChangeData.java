package com.ralvivia.freja.mobile.core;

/**
 * Data for a pin change.
 */
public class PinChangeData {

    /**
     * Each getter is named "get" plus the capitalized field name, which is what JsonSerializer
     * looks up. Renaming either a field or its getter drops that field from the serialized output.
     */
    private String serialNumber;
    private String responseOld;

    private String responseNew;
    private String pinHashNew;
    private String pinLengthNew;

    /**
     * Values are stored as given, without checks. Even the new PIN length is kept as a String.
     */
    public PinChangeData(String aSerialNumber, String aResponseOld, String aResponseNew, String aPinHashNew, String aPinLengthNew) {
        super();
        serialNumber = aSerialNumber;
        responseOld = aResponseOld;
        responseNew = aResponseNew;
        pinHashNew = aPinHashNew;
        pinLengthNew = aPinLengthNew;
    }

    /**
     * The hash of the new pin
     */
    public String getPinHashNew() {
        return pinHashNew;
    }

    /**
     * The length of the new pin
     */
    public String getPinLengthNew() {
        return pinLengthNew;
    }

    /**
     * The challenge response to the new pin
     */
    public String getResponseNew() {
        return responseNew;
    }

    /**
     * The challenge response to the old pin
     */
    public String getResponseOld() {
        return responseOld;
    }

    /**
     * The serial number of the token
     */
    public String getSerialNumber() {
        return serialNumber;
    }
}
