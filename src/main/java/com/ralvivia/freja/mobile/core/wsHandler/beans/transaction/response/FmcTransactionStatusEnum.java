/*
 * Transaction states with conversion to and from their string form. Parsing trims and upper-cases
 * the input, maps null or empty text to NON_APPLICABLE, and rejects any other unknown text with
 * IllegalArgumentException. The reverse mapping returns each constant's name except
 * NON_APPLICABLE, which becomes null, so the two mappings round-trip for every other state.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response;

public enum FmcTransactionStatusEnum {
    NON_APPLICABLE,
    STARTED,
    MOBILE_NOTIFIED,
    DELIVERED_TO_MOBILE,
    EXPIRED,
    CANCELED,
    APPROVED;

    public static FmcTransactionStatusEnum getStateEnum4String(String str) {
        if (str == null) {
            return NON_APPLICABLE;
        }
        // Makes matching tolerant of case and padding, e.g. " approved " becomes APPROVED.
        str = str.trim().toUpperCase();
        switch (str) {
            case "STARTED":
                return STARTED;
            case "EXPIRED":
                return EXPIRED;
            // Also reached by whitespace-only input, which trims to empty.
            case "":
                return NON_APPLICABLE;
            case "MOBILE_NOTIFIED":
                return MOBILE_NOTIFIED;
            case "CANCELED":
                return CANCELED;
            case "APPROVED":
                return APPROVED;
            case "DELIVERED_TO_MOBILE":
                return DELIVERED_TO_MOBILE;
            default:
                // The message carries the trimmed, upper-cased text rather than the caller's
                // original.
                throw new IllegalArgumentException("Invalid transaction stateString  " + str);
        }
    }

    public static String getString4StateEnum(FmcTransactionStatusEnum fmcTransactionStatusEnum) {
        // A null argument makes the enum switch itself throw NullPointerException before any case
        // is checked.
        switch (fmcTransactionStatusEnum) {
            case STARTED:
                return "STARTED";
            case MOBILE_NOTIFIED:
                return "MOBILE_NOTIFIED";
            case DELIVERED_TO_MOBILE:
                return "DELIVERED_TO_MOBILE";
            case EXPIRED:
                return "EXPIRED";
            case CANCELED:
                return "CANCELED";
            case APPROVED:
                return "APPROVED";
            case NON_APPLICABLE:
                // The only state with no string form, matching how parsing turns null into
                // NON_APPLICABLE.
                return null;
            default:
                throw new IllegalArgumentException("Invalid state of the transaction: " + fmcTransactionStatusEnum);
        }
    }
}
