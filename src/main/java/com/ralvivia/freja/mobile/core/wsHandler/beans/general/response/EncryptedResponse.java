package com.ralvivia.freja.mobile.core.wsHandler.beans.general.response;

/**
 * The envelope of every successful answer, the counterpart of EncryptedRequest. data holds the
 * answer bean, Base64 encoded and, within a session, encrypted under the session key.
 */
public class EncryptedResponse {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
