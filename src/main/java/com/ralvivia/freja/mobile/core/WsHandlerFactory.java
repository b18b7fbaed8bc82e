/*
 * Picks the web service handler that matches the protocol version stored in the application
 * configuration. getHandler loads the configuration, falls back to AppVersion.getDefault when no
 * version is stored, and returns one of six handler instances created once when the class loads.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.BaseWsHandler;
import com.ralvivia.freja.mobile.core.wsHandler.FmcIWSHandler;
import com.ralvivia.freja.mobile.core.wsHandler.FullWsHandler;
import com.ralvivia.freja.mobile.core.wsHandler.KeyChangeWsHandler;
import com.ralvivia.freja.mobile.core.wsHandler.OnlineTokenHandler;
import com.ralvivia.freja.mobile.core.wsHandler.ResetPinWsHandler;
import com.ralvivia.freja.mobile.core.wsHandler.TransactionReferenceHandler;

/**
 * Factory for {@link FmcIWSHandler} implementation.
 */
public class WsHandlerFactory {

	/**
	 * These instances are static and shared, so every caller asking for the same version gets the
	 * same object.
	 */
	private static BaseWsHandler handlerV11 = new BaseWsHandler();
	private static ResetPinWsHandler handlerV12 = new ResetPinWsHandler();
	private static KeyChangeWsHandler handlerV13 = new KeyChangeWsHandler();
	private static FullWsHandler handlerV14 = new FullWsHandler();
    private static TransactionReferenceHandler handlerV15 = new TransactionReferenceHandler();
    /**
     * Declared as TransactionReferenceHandler but holds an OnlineTokenHandler, which the
     * assignment shows is a subtype of it.
     */
    private static TransactionReferenceHandler handlerV16 = new OnlineTokenHandler();

	/**
	 * Method retrieve requested {@link  FmcIWSHandler} implementation based on
	 * the protocol version of the application configuration.
	 */
	public static FmcIWSHandler getHandler() throws FmcInternalException, FmcCodeException {
		// Errors while loading the configuration propagate as the declared exceptions, and no
		// handler is chosen.
		AppVersion version = ConfigurationStore.loadConfiguration(false).getProtocolVersion();
		// No version agreed yet: the oldest one serves until provisioning negotiates it.
		switch (version == null ? AppVersion.getDefault() : version) {
		case v1_1:
			return handlerV11;
			
		case v1_2:
			return handlerV12;
			
		case v1_3:
			return handlerV13;
			
		case v1_4:
			return handlerV14;

        case v1_5:
            return handlerV15;

        case v1_6:
            return handlerV16;
			
		// Reached for any version value without a case above; the message shows the stored
		// version.
		default:
			throw new FmcInternalException("Unspecified protocol version: " + version);
		}
	}
}
