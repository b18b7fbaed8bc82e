/*
 * Mutable response holder for three strings: DH parameters, a session id and a variant. Nothing is
 * validated or derived, and each field stays null until its setter runs.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.general.response;

public class SessionDhResponse {
    protected String dhParameters;
    protected String sessionId;
    protected String variant;

    public String getDhParameters() {
        return this.dhParameters;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getVariant() {
        return this.variant;
    }

    public void setDhParameters(String dhParameters) {
        this.dhParameters = dhParameters;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }
}
