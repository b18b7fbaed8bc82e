/*
 * Two token usages with conversions to and from text.
 */
package com.ralvivia.freja.mobile.core.configuration;

public enum FmcTokenUsageEnum {
    OFFLINE, ONLINE;

    /**
     * Maps ONLINE to "online", OFFLINE to "offline" and null to an empty string.
     */
    public static String getString4Usage(final FmcTokenUsageEnum usageToGetStr4) {
        if (usageToGetStr4 == null) {
            return "";
        } else if (ONLINE == usageToGetStr4) {
            return "online";
        } else if (OFFLINE == usageToGetStr4) {
            return "offline";
        }

        // should never get here!
        return "";
    }

    /**
     * Matches by substring after lowercasing, so "Online token" gives ONLINE and a string holding
     * only "vpn" gives OFFLINE. Online is tested first, so a string holding both words gives
     * ONLINE; null or no match gives null.
     */
    public static FmcTokenUsageEnum getUsage4String(final String strToGetUsage4) {
        if (strToGetUsage4 == null) {
            return null;
        }

        final String strValue = strToGetUsage4.trim();

        final String lower = strValue.toLowerCase();
        if (lower.contains("online")) {
            return ONLINE;
        } else if (lower.contains("offline") || lower.contains("vpn")) {
            return OFFLINE;
        }
        return null;
    }
}
