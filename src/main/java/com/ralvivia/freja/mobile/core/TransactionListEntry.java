/*
 * A transaction as the server lists it, filled in through setters. setStatus keeps the status
 * string and its enum in step. The transaction type is worked out from the readRequiresPin and
 * signRequired flags the first time it is asked for, and is kept after that.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionStatusEnum;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionType;

import java.io.Serializable;

public class TransactionListEntry implements Serializable {

	private long transactionStartTime;
	private String status;
	private String transactionText;
	private String transactionTitle;
	private String transactionReference;
	/**
	 * Stays -1 until the setter is called, which marks that no validity period was given.
	 */
	private long transactionValidityPeriod = -1;
	/**
	 * Null until setServerTimeInstance wraps a long in a new ServerTime.
	 */
	private ServerTime serverTimeInstance;
	// This is set by calling setters and is used to determine the transaction type.
	private boolean readRequiresPin;
	// This is set by calling setters and is used to determine the transaction type.
	private boolean signRequired;
	private FmcTransactionStatusEnum transactionStatusEnum;
	private FmcTransactionType transactionType = null;

	// Initialize default values.
	{
		transactionTitle = "";
		readRequiresPin = false;
		// Set to true by default, so an entry that never gets this flag counts as needing a
		// signature.
		signRequired = true;
		// Stays NON_APPLICABLE until setStatus is called.
		transactionStatusEnum = FmcTransactionStatusEnum.NON_APPLICABLE;
	}

	public ServerTime getServerTime() {
		return this.serverTimeInstance;
	}

	public String getTransactionReference() {
		return transactionReference;
	}

	public long getTransactionStartTime() {
		return transactionStartTime;
	}

	public FmcTransactionStatusEnum getTransactionStatus() {
		return transactionStatusEnum;
	}

	public String getTransactionText() {
		return transactionText;
	}

	public String getTransactionTitle() {
		return transactionTitle;
	}

	public FmcTransactionType getTransactionType() throws FmcInternalException, FmcCodeException {
		// The type is computed once and cached, so flags changed after the first call do not
		// change it.
		if (transactionType == null)
			transactionType = FmcTransactionType.getTransactionType(readRequiresPin, signRequired);
		return transactionType;
	}

	public long getTransactionValidityPeriod() {
		return transactionValidityPeriod;
	}

	public void setReadRequiresPin(boolean readRequiresPin) {
		this.readRequiresPin = readRequiresPin;
	}

	public void setServerTimeInstance(long serverTimeInstance) {
		this.serverTimeInstance = new ServerTime(serverTimeInstance);
	}

	public void setSignRequired(boolean signRequired) {
		this.signRequired = signRequired;
	}

	public void setStatus(String status) {
		this.status = status;
		// setStatus is the only place where the enum changes, so the string and the enum always
		// match.
		transactionStatusEnum = FmcTransactionStatusEnum.getStateEnum4String(status);
	}

	public void setTransactionReference(String transactionReference) {
		this.transactionReference = transactionReference;
	}

	public void setTransactionStartTime(long transactionStartTime) {
		this.transactionStartTime = transactionStartTime;
	}

	public void setTransactionText(String transactionText) {
		this.transactionText = transactionText;
	}

	public void setTransactionTitle(String transactionTitle) {
		this.transactionTitle = transactionTitle;
	}

	public void setTransactionValidityPeriod(long transactionValidityPeriod) throws FmcInternalException {
		this.transactionValidityPeriod = transactionValidityPeriod;
	}
}
