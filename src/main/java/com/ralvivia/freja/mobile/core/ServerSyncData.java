/*
 * Collects the PIN policy, the server time and the per-token settings to be synchronised with the
 * server, and renders them as text for logging.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.wsHandler.beans.general.response.FmcPinPolicy;

import java.util.List;

/**
 * Represent all information, which should be synchronized with the server.
 */
public class ServerSyncData {

	private FmcPinPolicy pinPolicy;

    /**
     * Raw value kept only so toString can print it; getServerTime returns the ServerTime wrapper
     * instead.
     */
    private long serverTime;

    private ServerTime serverTimeInternal;

    private List<TokenSettings> tokenList;

	public FmcPinPolicy getPinPolicy() {
		return pinPolicy;
	}

    public ServerTime getServerTime() {
        return serverTimeInternal;
    }

    public List<TokenSettings> getTokenList() {
        return tokenList;
    }

	public void setPinPolicy(FmcPinPolicy pinPolicy) {
		this.pinPolicy = pinPolicy;
	}

    /**
     * Sets both time fields together, so the raw value and the wrapper always come from the same
     * call.
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
        serverTimeInternal = new ServerTime(serverTime);
    }

    public void setTokenList(List<TokenSettings> tokenList) {
        this.tokenList = tokenList;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("[serverTime: ")
                .append(serverTime)
                .append(", PinPolicy: ")
                .append(pinPolicy);

        // Each token's settings go on their own tab-indented line after the policy, separated by
        // CRLF.
        for(TokenSettings ts : tokenList) {
            sb.append("\r\n\t").append(ts);
        }
        return sb.toString();
    }
}
