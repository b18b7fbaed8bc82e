/*
 * Mutable pair of a token serial number and its encrypted old PIN hash; both fields start null and
 * are filled only through the setters.
 */
package com.ralvivia.freja.mobile.core;

public class PinChangeItem {
    private String oldPinHashEncrypted;
    private String serialNumber;

    public String getOldPinHashEncrypted() {
        return oldPinHashEncrypted;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setOldPinHashEncrypted(String oldPinHashEncrypted) {

        this.oldPinHashEncrypted = oldPinHashEncrypted;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
