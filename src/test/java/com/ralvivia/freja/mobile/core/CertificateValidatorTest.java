/*
 * Checks the pinning rule of CertificateValidator.checkCertificateChain. An endpoint pinned to one
 * PEM certificate refuses a chain that lacks it. It accepts a chain that holds it, here in second
 * place. Both helpers read PEM files from the test resources beside this class.
 */
package com.ralvivia.freja.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

@RunWith(RobolectricTestRunner.class)
public class CertificateValidatorTest {

    @Test
    public void chainWithoutThePinnedCertificateIsRefused() throws Exception {
        MdsEndpoint endpoint = new MdsEndpoint("mds.test", pem("server-a.pem"), null, FlowType.PROVISIONING);
        Certificate a = certificate("server-a.pem");
        Certificate b = certificate("server-b.pem");

        try {
            // The chain holds only server-b while the endpoint pins server-a, so the call must
            // throw before fail() runs.
            CertificateValidator.checkCertificateChain(endpoint, new Certificate[] {b});
            fail();
        } catch (FmcCodeException e) {
            assertEquals(ErrorCode.ERROR_CERTIFICATE_VALIDATION_FAILED.getCode(), e.getCode());
        }
        // The same leaf with the pinned certificate appended passes, and any throw here fails the
        // test.
        CertificateValidator.checkCertificateChain(endpoint, new Certificate[] {b, a});
    }

    private String pem(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            // A missing resource gives a null stream, so this line fails with a
            // NullPointerException rather than an assertion.
            return new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        }
    }

    private Certificate certificate(String name) throws Exception {
        try (InputStream in = getClass().getResourceAsStream(name)) {
            return CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }
}
