package com.ralvivia.freja.mobile.core;

/**
 * Marker interface for payloads such as {@link OtpPayload}.
 */
public interface Payload {

}
