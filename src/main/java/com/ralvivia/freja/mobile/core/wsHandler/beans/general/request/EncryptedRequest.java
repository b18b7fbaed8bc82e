/*
 * Request wrapper pairing a session id with a payload object. The data string starts null and is
 * filled separately through setDataJSONIgnore, and the payload is reachable only through
 * getDataBeanJSONIgnore.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.general.request;

import com.ralvivia.freja.mobile.core.Payload;

public class EncryptedRequest {
    protected String data;
    protected Payload dataBean;
    protected String sessionId;

    public EncryptedRequest(String sessionId, Payload payload) {
        this.sessionId = sessionId;
        this.dataBean = payload;
    }

    public String getData() {
        return this.data;
    }

    public Payload getDataBeanJSONIgnore() {
        return this.dataBean;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setDataJSONIgnore(String data) {
        this.data = data;
    }
}
