/*
 * Enumerates error conditions, each tied to a fixed numeric code that getCode returns; the values
 * fall into 5000-range connection errors, the server-side codes 1000, 1029 and 600, and
 * configuration error 6001.
 */
package com.ralvivia.freja.mobile.core;

public enum ErrorCode {
    ERROR_CONNECTION_FAILED(5002),
    ERROR_SERVER_COMMUNICATION_FAILED(5004),
    ERROR_INTERNET_CONNECTION_DOES_NOT_EXIST(5005),
    ERROR_CONNECTION_TIMEOUT(5006),
    ERROR_CERTIFICATE_VALIDATION_FAILED(5007),
    ERROR_SSL_CANNOT_BE_ESTABLISHED(5008),
    MASS_ERROR_1000_SESSION_EXPIRED(1000),
    MASS_ERROR_1029_SERVER_DOES_NOT_SUPPORT_ANY_MOBILE_PROTOCOL(1029),
    MASS_ERROR_600_URL_NOT_FOUND(600),
    ERROR_CONFIGURATION_CORRUPTED(6001);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
