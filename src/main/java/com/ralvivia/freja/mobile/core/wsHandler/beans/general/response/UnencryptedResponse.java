package com.ralvivia.freja.mobile.core.wsHandler.beans.general.response;

/**
 * A refusal from the server, sent as plain JSON: the error code and a message.
 */
public class UnencryptedResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
