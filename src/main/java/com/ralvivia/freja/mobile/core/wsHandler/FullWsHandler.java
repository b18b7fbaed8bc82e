package com.ralvivia.freja.mobile.core.wsHandler;

/**
 * The only handler that returns both functionality flags true. Otherwise it behaves like
 * KeyChangeWsHandler.
 */
public class FullWsHandler extends KeyChangeWsHandler {

    // Overwrites the FmcAvailableFunctionalities from the BaseWsHandler, ResetPinWsHandler and KeyChangeWsHandler
    private static final FmcAvailableFunctionalities fullFunctionalities = new FmcAvailableFunctionalities(true, true);

    @Override
    public FmcAvailableFunctionalities checkAvailableFunctionalities() {
        return fullFunctionalities;
    }
}
