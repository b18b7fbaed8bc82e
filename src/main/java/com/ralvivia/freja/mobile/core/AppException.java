/*
 * Checked exception that carries a message, a cause, or both, passed straight to Exception's
 * constructors.
 */
package com.ralvivia.freja.mobile.core;

public class AppException extends Exception {

    public AppException(String aMessage) {
        super(aMessage);
    }

    public AppException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }

    public AppException(Throwable aCause) {
        super(aCause);
    }

}
