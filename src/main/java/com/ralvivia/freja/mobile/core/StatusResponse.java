package com.ralvivia.freja.mobile.core;

/**
 * The server's status answer to a request that returns nothing else, e.g. "SUCCESS".
 */
public class StatusResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
