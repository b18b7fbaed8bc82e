/*
 * Names four kinds of flow: provisioning, transaction, settings and notifications.
 */
package com.ralvivia.freja.mobile.core;

public enum FlowType {
	PROVISIONING,
	TRANSACTION,
	SETTINGS,
	NOTIFICATIONS
}
