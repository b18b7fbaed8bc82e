/*
 * Checked exception that carries an integer code next to the usual message and cause; every
 * constructor sets the code, and it cannot change afterwards.
 */
package com.ralvivia.freja.mobile.core.exceptions;

public class FmcCodeException extends java.lang.Exception {

    private final int mCode;

    public FmcCodeException(final int code, final String detailMessage) {
        super(detailMessage);

        mCode = code;
    }

    public FmcCodeException(final int code, final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);

        mCode = code;
    }

    public FmcCodeException(final int code, final Throwable throwable) {
        super(throwable);

        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
