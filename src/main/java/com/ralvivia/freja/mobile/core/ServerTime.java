/*
 * Estimates the current server time from one server timestamp plus the local time elapsed since it
 * was received.
 */
package com.ralvivia.freja.mobile.core;

import java.io.Serializable;

public class ServerTime implements Serializable {
    private long serverTimeInMillsec;

    private long receivedTimeInMillSec;

    public ServerTime(long serverTimeInMillsec) {
        this.serverTimeInMillsec = serverTimeInMillsec;
        this.receivedTimeInMillSec = System.currentTimeMillis();
    }

    /**
     * E.g. server time 1000 received at local 5000, asked at local 5300, gives 1300.
     */
    public long getCurrentServerTimeInMillsec() {
        long currentTimeInMillsec = System.currentTimeMillis();
        long diffInMillsec = currentTimeInMillsec - receivedTimeInMillSec;
        return serverTimeInMillsec + diffInMillsec;
    }
}
