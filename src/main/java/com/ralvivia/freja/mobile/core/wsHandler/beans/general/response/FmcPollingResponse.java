package com.ralvivia.freja.mobile.core.wsHandler.beans.general.response;

/**
 * The server's "nothing yet, ask again" answer: how many milliseconds to wait before polling again.
 */
public class FmcPollingResponse {

    private long timeout;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
