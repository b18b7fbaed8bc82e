package com.ralvivia.freja.mobile.core.wsHandler.beans.general.response;

/**
 * The envelope of every successful answer, the counterpart of EncryptedRequest. data holds the
 * answer bean, Base64 encoded and, within a session, encrypted under the session key.
 */
public class EncryptedResponse {

    private String data;
    private String sessionId;

    public String getData() {
        return data;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
