/*
 * Pairs a block cipher mode with a padding scheme and formats them as a transformation string of
 * the form algorithm/mode/padding, where the algorithm name comes from the CipherSuite passed to
 * describeWith. The constructor rejects null values, so the getters and both formatting methods
 * never meet null. checkPadding is a separate static check that refuses one combination.
 */
package com.ralvivia.freja.mobile.core;

import java.security.GeneralSecurityException;

class CipherSpec {

    enum CipherMode {
        CBC, ECB
    }


    enum Padding {
        NoPadding, PKCS5Padding, PKCS1Padding
    }

    String describeWith(final CipherSuite suite) {
        return new StringBuilder()
                .append(suite.getAlgorithm())
                .append("/")
                .append(getMode().name()).append("/")
                .append(getPadding().name())
                .toString();
    }

    private CipherMode mode;

    private Padding padding;

    CipherSpec(final CipherMode mode, final Padding padding) {
        if (mode == null) {
            throw new IllegalArgumentException("Mode may not be null.");
        }
        if (padding == null) {
            throw new IllegalArgumentException("Padding may not be null.");
        }
        this.mode = mode;
        this.padding = padding;
    }

    /**
     * Only ECB with PKCS5Padding is refused; every other pair, including ECB/NoPadding and
     * CBC/PKCS1Padding, passes. A null cipher throws NullPointerException.
     */
    static final void checkPadding(final CipherSpec cipher) throws GeneralSecurityException {
        final Padding padding = cipher.getPadding();
        final CipherMode mode = cipher.getMode();
        if (padding == Padding.PKCS5Padding && mode == CipherMode.ECB) {
            throw new GeneralSecurityException("Padding not supported with this mode: " +
                mode.name() + "/" + padding.name());
        }
    }

    CipherMode getMode() {
        return mode;
    }

    Padding getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(this.getMode().name())
                .append("/")
                .append(this.getPadding().name())
                .toString();
    }
}
