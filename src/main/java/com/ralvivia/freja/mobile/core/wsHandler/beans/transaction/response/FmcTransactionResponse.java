/*
 * Serializable view of one transaction: text, title, type, status, reference and timing. It can be
 * built from a TransactionInfo, from a TransactionListEntry, or from bare text and title. Timing
 * is kept as a server-side start time in milliseconds and a validity period in seconds. The
 * getters use the ServerTime instance to shift the start into device time or to work out what
 * remains. A period of -1 means the duration is unknown, and the end-time and remaining-time
 * getters then return -1.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.ServerTime;
import com.ralvivia.freja.mobile.core.TransactionInfo;
import com.ralvivia.freja.mobile.core.TransactionListEntry;

import java.io.Serializable;

public class FmcTransactionResponse implements Serializable {
    public static final int TRANSACTION_DURATION_UNKNOWN = -1;
    FmcTransactionStatusEnum transactionStatus;
    private ServerTime serverTimeInstance;
    private long transactionStartTime;
    /**
     * -1 is the unknown-duration marker, the same value as TRANSACTION_DURATION_UNKNOWN.
     */
    private long transactionValidityPeriod = -1;
    private String transactionReference;
    private String transactionText;
    private String transactionTitle = "";
    private FmcTransactionType transactionType = FmcTransactionType.TRANSACTION;

    /**
     * Copies timing and text only. The reference stays null, the title is empty, the type is
     * TRANSACTION and the status is NON_APPLICABLE.
     */
    public FmcTransactionResponse(TransactionInfo transactionInfo) {
        this.transactionStatus = FmcTransactionStatusEnum.NON_APPLICABLE;
        this.transactionStartTime = transactionInfo.getTransactionStartTime();
        this.transactionText = transactionInfo.getTransactionText();
        this.transactionValidityPeriod = transactionInfo.getTransactionValidityPeriod();
        this.serverTimeInstance = transactionInfo.getServerTime();
        this.transactionType = FmcTransactionType.TRANSACTION;
        this.transactionTitle = "";
        this.transactionStatus = FmcTransactionStatusEnum.NON_APPLICABLE;
    }

    /**
     * Copies every field from the list entry, including its status, which replaces the
     * NON_APPLICABLE set first.
     */
    public FmcTransactionResponse(TransactionListEntry listEntry) throws FmcInternalException, FmcCodeException {
        this.transactionStatus = FmcTransactionStatusEnum.NON_APPLICABLE;
        this.transactionStartTime = listEntry.getTransactionStartTime();
        this.transactionText = listEntry.getTransactionText();
        this.transactionValidityPeriod = listEntry.getTransactionValidityPeriod();
        this.serverTimeInstance = listEntry.getServerTime();
        this.transactionReference = listEntry.getTransactionReference();
        this.transactionType = listEntry.getTransactionType();
        this.transactionTitle = listEntry.getTransactionTitle();
        this.transactionStatus = listEntry.getTransactionStatus();
    }

    /**
     * No start time is supplied, so it stays 0, and the period is -1, so the end and remaining
     * getters return -1.
     */
    public FmcTransactionResponse(String text, String title) {
        this.transactionStatus = FmcTransactionStatusEnum.NON_APPLICABLE;
        this.transactionText = text;
        this.transactionTitle = title;
        this.transactionType = FmcTransactionType.TRANSACTION;
        this.transactionStatus = FmcTransactionStatusEnum.NON_APPLICABLE;
        // The ServerTime is built from the current device clock.
        this.serverTimeInstance = new ServerTime(System.currentTimeMillis());
        this.transactionValidityPeriod = -1;
    }

    public long getTransactionEndTime() {
        if (this.transactionValidityPeriod == -1) {
            return -1;
        }
        // The end is in device time, because it builds on the converted start. E.g. a local start
        // of 1,000,000 ms and a period of 60 s give 1,060,000.
        return getTransactionStartTime() + (this.transactionValidityPeriod * 1000);
    }

    public String getTransactionReference() {
        return this.transactionReference;
    }

    public long getTransactionRemainingTime() {
        long remaining = this.transactionValidityPeriod;
        if (remaining == -1) {
            return -1;
        }
        // Period in milliseconds minus the server time elapsed since start. E.g. 60 s with 45,000
        // ms elapsed gives 15,000.
        remaining = (remaining * 1000) - (this.serverTimeInstance.getCurrentServerTimeInMillsec() - this.transactionStartTime);
        // Clamped to 0 once time runs out, e.g. 60 s with 70,000 ms elapsed would be -10,000.
        if (remaining < 0) {
            return 0;
        }
        return remaining;
    }

    // Converts the server-side start time into local device time
    public long getTransactionStartTime() {
        // Adds the device-minus-server clock offset. E.g. server start 10,000, server now 20,000
        // and device now 25,000 give 15,000.
        return this.transactionStartTime + (System.currentTimeMillis() - this.serverTimeInstance.getCurrentServerTimeInMillsec());
    }

    public FmcTransactionStatusEnum getTransactionStatus() {
        return this.transactionStatus;
    }

    public String getTransactionText() {
        return this.transactionText;
    }

    public String getTransactionTitle() {
        return this.transactionTitle;
    }

    public FmcTransactionType getTransactionType() {
        return this.transactionType;
    }

    public void setTransactionStatus(FmcTransactionStatusEnum fmcTransactionStatusEnum) {
        this.transactionStatus = fmcTransactionStatusEnum;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }
}
