package com.ralvivia.freja.mobile.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The directory server's answer: the authentication servers (masses) for a client code or DNS name.
 */
public class MassResponse {

    private List<CertificateInfo> massList = new ArrayList<>();

    public List<CertificateInfo> getMassList() {
        return massList;
    }

    public void setMassList(List<CertificateInfo> massList) {
        this.massList = massList;
    }
}
