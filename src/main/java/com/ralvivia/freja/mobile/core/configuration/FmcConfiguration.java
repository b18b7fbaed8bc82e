/*
 * Holds the client settings: an application version, two timeouts, optional online and offline
 * tokens and a default token. The online and offline tokens are fixed at construction, while the
 * default can later be switched to one of them through setDefaultToken; the constructor does not
 * check that the given default is one of the two. The exists methods report whether a token was
 * supplied, and setDefaultToken relies on them.
 */
package com.ralvivia.freja.mobile.core.configuration;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

public class FmcConfiguration {

    private final String   applicationVersion;
    /**
     * Both timeouts can be changed through their setters; no range is checked.
     */
    private long           connectionTimeout;
    private long           readTimeout;
    private FmcToken       defaultToken;

    private final FmcToken onlineToken;
    private final FmcToken offlineToken;

    public FmcConfiguration (final String applicationVersion, final long connectionTimeout,
        final long readTimeout, final FmcToken defaultToken, final FmcToken offlineToken, final FmcToken onlineToken) {
        this.applicationVersion = applicationVersion;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
        this.defaultToken = defaultToken;
        this.offlineToken = offlineToken;
        this.onlineToken = onlineToken;
    }

    public boolean existsDefaultToken() {
        return defaultToken != null;
    }

    public boolean existsOfflineToken() {
        return offlineToken != null;
    }

    public boolean existsOnlineToken() {
        return onlineToken != null;
    }

    public String getApplicationVersion() {
        return this.applicationVersion;
    }

    public long getConnectionTimeout() {
        return this.connectionTimeout;
    }

    public FmcToken getDefaultToken() {
        return this.defaultToken;
    }

    public FmcToken getOfflineToken() {
        return this.offlineToken;
    }

    public FmcToken getOnlineToken() {
        return this.onlineToken;
    }

    public long getReadTimeout() {
        return this.readTimeout;
    }

    public void setConnectionTimeout(final long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Picks the stored token matching the requested usage. A null usage, or one whose token was
     * not supplied, throws FmcInternalException and leaves the current default unchanged, since
     * the field is assigned only after a token is found.
     */
    public void setDefaultToken(final FmcTokenUsageEnum tokenToMakeDefault) throws FmcInternalException {
        if (tokenToMakeDefault == null) {
            throw new FmcInternalException("Default token cannot be null.");
        }

        FmcToken newDefaultToken = null;
        if (FmcTokenUsageEnum.OFFLINE == tokenToMakeDefault && existsOfflineToken()) {
            newDefaultToken = offlineToken;
        } else if (FmcTokenUsageEnum.ONLINE == tokenToMakeDefault && existsOnlineToken()) {
            newDefaultToken = onlineToken;
        } else {
            throw new FmcInternalException("Token with passed usage: " + tokenToMakeDefault + " doesn't exist.");
        }
        defaultToken = newDefaultToken;
    }

    public void setReadTimeout(final long readTimeout) {
        this.readTimeout = readTimeout;
    }
}
