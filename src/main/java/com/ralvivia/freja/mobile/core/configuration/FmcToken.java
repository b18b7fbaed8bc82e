/*
 * Describes one token by serial number, usage, OCRA suite string and ICV string, all stored as
 * given.
 */
package com.ralvivia.freja.mobile.core.configuration;

import com.ralvivia.freja.mobile.core.AlgorithmSpec;

public class FmcToken {

    private String            icv;
    private String            ocraSuite;
    private String            serialNumber;
    private FmcTokenUsageEnum usage;

    public FmcToken (final String serialNumber, final FmcTokenUsageEnum usage, final String ocraSuite,
        final String icv) {
        this.serialNumber = serialNumber;
        this.usage = usage;
        this.ocraSuite = ocraSuite;
        this.icv = icv;
    }

    public String getIcv() {
        return this.icv;
    }

    public String getOcraSuite() {
        return this.ocraSuite;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Parses the OCRA suite again on every call and multiplies the policy's time amount by its
     * unit in seconds; an amount of 2 with a unit of 60 seconds gives 120.
     */
    public int getTimeIncrement() {
        final AlgorithmSpec algorithmSuite = AlgorithmSpec.parse(ocraSuite);
        return algorithmSuite.getPolicy().getTimeAmount() * algorithmSuite.getPolicy().getTimeUnitSeconds();
    }

    public FmcTokenUsageEnum getUsage() {
        return this.usage;
    }
}
