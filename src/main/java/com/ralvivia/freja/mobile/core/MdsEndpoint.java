/*
 * Describes one MDS server endpoint: its URL, two certificate strings that can be swapped, its
 * flow and an optional parsed X509 certificate. The constructor normalizes the URL and limits the
 * flow to provisioning or transaction.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.security.cert.X509Certificate;

public class MdsEndpoint {
    /**
     * DNS url for the endpoint. Always stored with 'https://' as the scheme.
     */
    private final String	dnsUrl;

    /**
     * Certificate.
     */
    private String		cert			= "";

    /**
     * Second certificate.
     */
    private String		secondCert		= "";

    /**
     * The flow that this element supports. The constructor only accepts PROVISIONING or TRANSACTION.
     */
    private FlowType			flow;

    /**
     * Set only through the setter; the copy constructor and clone do not carry it over.
     */
    private X509Certificate	x509Certificate;

    /**
     * @throws FmcInternalException
     */
    public MdsEndpoint(String dnsUrl, String cert, String secondCert, FlowType flow) throws FmcInternalException {
        if (flow == FlowType.PROVISIONING || flow == FlowType.TRANSACTION) {
            this.dnsUrl		= dnsUrl == null
                                        ? null
                                                : dnsUrl.startsWith("https://")
                                                        ? dnsUrl.trim()
                                                                : ("https://" + dnsUrl.trim());
            this.cert		= cert;
            // cert is stored as given and may be null, while a null second certificate becomes the
            // empty string.
            this.secondCert	= secondCert == null ? "" : secondCert;
            this.flow		= flow;
        } else {
            throw new FmcInternalException("Cannot create FmcInternalMass with flow other than FlowEnum.TRANSACTION and FlowEnum.PROVISIONING.");
        }
    }

    public MdsEndpoint(MdsEndpoint o) throws FmcInternalException {
        this(o.getDnsUrl(), o.getCert(), o.getSecondCert(), o.getFlow());
    }

    @Override
    public MdsEndpoint clone() {
        try {
            // setFlow does no check, so after an unsupported flow is set this constructor throws
            // and clone rethrows it unchecked.
            return new MdsEndpoint(dnsUrl, cert, secondCert, flow);
        }
        catch (FmcInternalException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @param flow the flow to set
     */
    public void setFlow(FlowType flow) {
        this.flow = flow;
    }

    public void setX509Certificate(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public String getCert() {
        return cert;
    }

    /**
     * @return the dnsUrl
     */
    public String getDnsUrl() {
        return dnsUrl;
    }

    /**
     * @return the flow
     */
    public FlowType getFlow() {
        return flow;
    }

    public String getSecondCert() {
        return secondCert;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    public void swapCerts() {
        // Exchanges the two certificates, e.g. cert "A" and secondCert "B" become "B" and "A".
        String t = cert;
        cert = secondCert;
        secondCert = t;
    }
}
