/*
 * Marks invalid arguments, such as null inputs or malformed version strings in CoreUtils; as a
 * subtype of FmcInternalException it is caught by handlers for that type.
 */
package com.ralvivia.freja.mobile.core.exceptions;

public class FmcInternalValidationException extends FmcInternalException {

    public FmcInternalValidationException(final String detailMessage) {
        super(detailMessage);
    }

    public FmcInternalValidationException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FmcInternalValidationException(final Throwable throwable) {
        super(throwable);
    }
}
