package com.ralvivia.freja.mobile.core;

import android.util.Base64;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Utility class used to validate server certificates.
 */
public class CertificateValidator {
    private static final String logTag = "k0";

    /**
     * Removes PEM headers from certificate
     */
    private static String stripPemHeaders(String certificate) {
        return certificate.replace("-----BEGIN CERTIFICATE-----", "").replace("-----END CERTIFICATE-----", "");
    }

    /**
     * Loads application-stored certificates into memory for later use.
     *
     * @param mdsEndpoint mass endpoint for which to load the local certificate into memory
     * @return X509Certificate previously loaded
     * @throws CertificateException CA certificate import error
     */
    private static X509Certificate loadLocalCertificate(MdsEndpoint mdsEndpoint) throws CertificateException {
        X509Certificate x509Certificate = mdsEndpoint.getX509Certificate();
        // Lazy loading
        if (x509Certificate == null) {
            String certificate = mdsEndpoint.getCert();
            if (certificate != null) {
                certificate = stripPemHeaders(certificate); // Remove PEM header
                ByteArrayInputStream is = new ByteArrayInputStream(Base64.decode(certificate, Base64.NO_PADDING));
                BufferedInputStream bis = new BufferedInputStream(is);
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    x509Certificate = (X509Certificate) cf.generateCertificate(bis);
                    mdsEndpoint.setX509Certificate(x509Certificate);
                } finally {
                    StreamUtils.closeInputStream(bis);
                    StreamUtils.closeInputStream(is);
                }
            }
        }
        return mdsEndpoint.getX509Certificate();
    }

    /**
     * Validates the chain of certificates provided by the server network stack.
     *
     * @param mdsEndpoint mass endpoint holding the locally stored certificate
     * @param chain certificate chain received from the server
     * @throws FmcCodeException in case no certificate of the chain matches.
     */
    public static void checkCertificateChain(MdsEndpoint mdsEndpoint, Certificate[] chain) throws FmcCodeException {
        //Initialize the return variable.
        boolean checkCertificateOK = false;

        try {
            //We enter in loop until either all certificates were validated. In case of at least one successful validation we consider success.
            for (Certificate certificate : chain) {
                X509Certificate x509Certificate = (X509Certificate) certificate;
                checkCertificateOK = matchCertificate(mdsEndpoint, x509Certificate);

                FmcLogManager.v(logTag, "checkCertificateChain: dns name = " + mdsEndpoint.getDnsUrl());
                FmcLogManager.v(logTag, "checkCertificateChain: certificate serial number = " + x509Certificate.getSerialNumber());
                if (checkCertificateOK) {
                    break;
                }
            }

            if (!checkCertificateOK) {
                throw new FmcCodeException(ErrorCode.ERROR_CERTIFICATE_VALIDATION_FAILED.getCode(), "Certification validation failed");
            }
        } catch (FmcCodeException ex) {
            throw ex;
        }
    }

    /**
     * Validate a X509 certificate with a locally stored one by comparing certificate serial, issuerDN & subjectDN
     * fields.
     * 
     * @param mdsEndpoint mass endpoint holding the locally stored certificate
     * @param server the certificate received from the server side
     * @return <code>true</code> if the certificate check passes, otherwise <code>false</code>
     * @throws FmcCodeException if the local certificate cannot be loaded
     */
    private static boolean matchCertificate(MdsEndpoint mdsEndpoint, X509Certificate server) throws FmcCodeException {
        boolean result = false;
        try {
            X509Certificate local = loadLocalCertificate(mdsEndpoint);
            FmcLogManager.v(logTag, "checkCertificate local serialNumber: " + local.getSerialNumber() + ",  server serialNumber: "
                    + server.getSerialNumber());
            if (server.getSerialNumber().equals(local.getSerialNumber())) {
                if (FmcLogManager.isEnableLoggingVerbose()) {
                    FmcLogManager.v(logTag, "checkCertificate local issuerDN: " + local.getIssuerDN().getName() + ",  server issuerDN: "
                            + server.getIssuerDN().getName() + " local subjectDN: " + local.getSubjectDN().getName() + ",  server subjectDN: "
                            + server.getSubjectDN().getName());
                }

                if (server.getIssuerDN().getName().equals(local.getIssuerDN().getName()) && (server.getSubjectDN().getName().equals(local.getSubjectDN().getName()))) {
                    result = true;
                    FmcLogManager.v(logTag, "checkCertificate, certificate OK");
                }
            }
        } catch (CertificateException e) {
            throw new FmcCodeException(ErrorCode.ERROR_SERVER_COMMUNICATION_FAILED.getCode(), "CertificateException: Invalid certificate", e);
        }
        return result;
    }
}
