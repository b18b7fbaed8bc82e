package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

public class TransactionInfo {
    private String newTokenKey;
    private long serverTime;
    private ServerTime serverTimeInstance;
    private long transactionStartTime;
    private String transactionText;

    /**
     * -1 until a transaction validity period is set.
     */
    private long transactionValidityPeriod = -1;

    public String getNewTokenKey() {
        return newTokenKey;
    }

    public ServerTime getServerTime() {
        return serverTimeInstance;
    }

    public long getTransactionStartTime() {
        return transactionStartTime;
    }

    public String getTransactionText() {
        return transactionText;
    }

    public long getTransactionValidityPeriod() {
        return transactionValidityPeriod;
    }

    public void setNewTokenKey(String newTokenKey) {
        this.newTokenKey = newTokenKey;
    }

    public void setServerTime(long serverTime) {
        this.serverTimeInstance = new ServerTime(serverTime);
    }

    public void setTransactionStartTime(long transactionStartTime) {
        this.transactionStartTime = transactionStartTime;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }

    /**
     * Set transaction validity period. A period of 0 is replaced by -1 when the configured version is before 1.4.
     *
     * @param aTransactionValidityPeriod
     *            the transaction validity period
     * @throws FmcInternalException
     *             if loading of the configuration fails.
     * @throws FmcCodeException
     *             if loading of the configuration fails.
     */
    public void setTransactionValidityPeriod(long aTransactionValidityPeriod) throws FmcInternalException, FmcCodeException {
        // The value is stored before the configuration is loaded. If loading throws, the new
        // period has already been stored.
        transactionValidityPeriod = aTransactionValidityPeriod;
        AppVersion lVersion = ConfigurationStore.loadConfiguration(false).getProtocolVersion();
        // Before app version 1.4, a period of 0 is treated the same as no period set. For example,
        // 0 becomes -1, while 30 stays 30.
        if (aTransactionValidityPeriod == 0 && lVersion.isBefore(AppVersion.v1_4)) {
            transactionValidityPeriod = -1;
        }
    }
}
