/*
 * Holds one certificate record: a DNS name, two certificate strings, a parameter list and a usage
 * value. The fields are set and read through plain accessors with no validation.
 */
package com.ralvivia.freja.mobile.core;

import java.util.List;

public class CertificateInfo {

    private String dnsName;
    private String certificate;
    private String certificate1;
    /**
     * Raw List whose element type is not fixed here. The setter stores the given reference itself.
     */
    private List parameterList;
    private String usage;

    public String getCertificate() {
        return certificate;
    }

    public String getCertificate1() {
        return certificate1;
    }

    public String getDnsName() {
        return dnsName;
    }

    public List getParameterList() {
        return parameterList;
    }

    public String getUsage() {
        return usage;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public void setCertificate1(String certificate1) {
        this.certificate1 = certificate1;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    public void setParameterList(List parameterList) {
        this.parameterList = parameterList;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    @Override
    public String toString() {
        // Prints every field, and unset fields appear as "null".
        return "[dnsName: " + dnsName +
                ", certificate: " + certificate +
                ", certificate1: " + certificate1 +
                ", parameterList: " + parameterList +
                ", usage: " + usage + "]";
    }
}
