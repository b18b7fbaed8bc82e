/*
 * Transaction kinds and their string names. getTransactionType first loads the stored
 * configuration, and for any protocol version before v1_6 it returns TRANSACTION whatever the
 * flags. From v1_6 on, the two flags pick the kind. getTransactionTypeString returns each
 * constant's name and throws NullPointerException on null.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.AppVersion;

public enum FmcTransactionType {
    SECURE_MSG,
    TRANSACTION,
    SECURE_TRANSACTION;
    
    private static final String secureMsgString = "SECURE_MSG";
    private static final String secureTransaction = "SECURE_TRANSACTION";
    private static final String transactionString = "TRANSACTION";

    public static FmcTransactionType getTransactionType(boolean readRequirePin, boolean signRequired) throws FmcInternalException, FmcCodeException {
        // Any exception from loading the configuration propagates, and this check comes before the
        // flags are looked at, so an invalid flag pair is not rejected on older protocols.
        if (ConfigurationStore.loadConfiguration(false).getProtocolVersion().isBefore(AppVersion.v1_6)) {
            return TRANSACTION;
        }
        FmcTransactionType fmcTransactionType;
        // Pin and sign give SECURE_TRANSACTION, pin only gives SECURE_MSG, sign only gives
        // TRANSACTION, and neither throws.
        if (readRequirePin) {
            if (signRequired) {
                fmcTransactionType = SECURE_TRANSACTION;
            } else {
                fmcTransactionType = SECURE_MSG;
            }
            return fmcTransactionType;
        } else if (signRequired) {
            return TRANSACTION;
        } else {
            // The message appends the flags right after the text, e.g. "...flagsfalse ,false".
            throw new IllegalArgumentException("Illegal combination of readRequirePin and signRequired flags" + readRequirePin + " ," + signRequired);
        }
    }

    public static String getTransactionTypeString(FmcTransactionType fmcTransactionType) {
        switch (fmcTransactionType) {
            case TRANSACTION:
                return "TRANSACTION";
            case SECURE_MSG:
                return "SECURE_MSG";
            case SECURE_TRANSACTION:
                return "SECURE_TRANSACTION";
            default:
                // Unreachable while the switch covers all three constants, but needed for the
                // method to compile without a final return.
                throw new IllegalArgumentException("Illegal transaction type " + fmcTransactionType);
        }
    }
}
