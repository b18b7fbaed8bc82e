/*
 * Holds the identifiers of one Android push notification (serial number, notification id and
 * message HMAC) as an immutable Payload, with the platform fixed to "android".
 */
package com.ralvivia.freja.mobile.core;

public class AndroidNotification implements Payload {

	public static final String PLATFORM_ID = "android";

	private final String platformId;
	private String serialNumber;
	private String notificationId;
	private String messageHmac;
	
	
	public AndroidNotification(String serialNumber, String notificationId, String messageHmac) {
		super();
		this.platformId = PLATFORM_ID;
		this.serialNumber = serialNumber;
		this.notificationId = notificationId;
		this.messageHmac = messageHmac;
	}


	public String getMessageHmac() {
		return messageHmac;
	}


	public String getNotificationId() {
		return notificationId;
	}
	
	public String getPlatformId() {
		// Returns the constant rather than the field, though the constructor sets both to the same
		// value.
		return PLATFORM_ID;
	}
	
	public String getSerialNumber() {
		return serialNumber;
	}

}
