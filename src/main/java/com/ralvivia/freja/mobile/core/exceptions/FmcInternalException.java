package com.ralvivia.freja.mobile.core.exceptions;

/**
 * FMC internal exception is thrown when suspected issue is coming from system
 * inside the library. It should be taken with "a grain of salt" and inspected,
 * as this exception will be thrown in many different cases.
 *
 */
public class FmcInternalException extends java.lang.Exception {

    /**
     * Checked exception. computeHmac rethrows it unchanged and wraps any other exception in it
     * through the Throwable constructor.
     */
    public FmcInternalException(final String detailMessage) {
        super(detailMessage);
    }

    public FmcInternalException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FmcInternalException(final Throwable throwable) {
        super(throwable);
    }
}
