/*
 * Mutable holder for one activation code string, null until set, with no validation.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.provisioning.response;

public class ActivationCodeResponse {
    protected String activationCode;

    public String getActivationCode() {
        return this.activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }
}
