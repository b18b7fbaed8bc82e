package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

/**
 * Contains information about the server configuration.
 * The following configuration is held:
 * <ul>
 * <li>{@link FmcPinPolicy}</li>
 * <li>{@link ServerTime}</li>
 * </ul>
 */
public class ServerConfig {

    private FmcPinPolicy pinPolicy;
    private long serverTime;
    private ServerTime serverTimeInstance;

    public FmcPinPolicy getPinPolicy() {
        return pinPolicy;
    }

    public ServerTime getServerTime() {
        return serverTimeInstance;
    }

    public void setPinPolicy(FmcPinPolicy pinPolicy) {
        this.pinPolicy = pinPolicy;
    }

    public void setServerTime(long serverTime) {
        serverTimeInstance = new ServerTime(serverTime);
    }
}
