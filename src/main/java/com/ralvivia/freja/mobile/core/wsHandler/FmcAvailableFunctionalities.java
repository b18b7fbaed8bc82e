package com.ralvivia.freja.mobile.core.wsHandler;

/**
 * What the negotiated protocol version offers beyond the basics: PIN reset, the full transaction
 * flows (from v1.4) and the online-token flows (v1.6).
 */
public class FmcAvailableFunctionalities {

    private final boolean supportedResetPin;
    private final boolean supportedFullTransactions;
    private final boolean supportedOnlineToken;

    public FmcAvailableFunctionalities(boolean supportedResetPin, boolean supportedFullTransactions) {
        this(supportedResetPin, supportedFullTransactions, false);
    }

    public FmcAvailableFunctionalities(boolean supportedResetPin, boolean supportedFullTransactions, boolean supportedOnlineToken) {
        this.supportedResetPin = supportedResetPin;
        this.supportedFullTransactions = supportedFullTransactions;
        this.supportedOnlineToken = supportedOnlineToken;
    }

    public boolean isSupportedResetPin() {
        return supportedResetPin;
    }
}
