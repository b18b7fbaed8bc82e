package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

/**
 * Server information.
 */
public class ServerInfo {

	/**
	 * Server PIN policy.
	 */
	private FmcPinPolicy pinPolicy;
	
	private long serverTime;

    private ServerTime serverTimeInstance;

	/**
	 * {@link #pinPolicy}
	 * @return tokens pin policy
	 */
	public FmcPinPolicy getPinPolicy() {
		return pinPolicy;
	}

    /**
     * Null until setServerTime is called. Each setServerTime call builds a new ServerTime from the
     * given value.
     */
    public ServerTime getServerTime() {
        return serverTimeInstance;
    }

	/**
	 * {@link #pinPolicy}
	 * @param pinPolicy the server PIN policy.
	 */
	public void setPinPolicy(FmcPinPolicy pinPolicy) {
		this.pinPolicy = pinPolicy;
	}

    public void setServerTime(long serverTime) {
        serverTimeInstance = new ServerTime (serverTime);

    }

}
