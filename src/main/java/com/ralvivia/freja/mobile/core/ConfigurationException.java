/*
 * Configuration failures as an AppException. The one-argument constructor passes a null cause.
 */
package com.ralvivia.freja.mobile.core;

public class ConfigurationException extends AppException {
    public ConfigurationException(final String message) {
        this(message, null);
    }

    public ConfigurationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
