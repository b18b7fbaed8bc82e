package com.ralvivia.freja.mobile.core;

/**
 * Factory for instances of the CryptoProvider interface.
 */
public class CryptoUtilsFactory {
    /**
     * Creates an instance of the CryptoProvider interface.
     *
     * @return new instance of the CryptoProvider interface
     */
    public static CryptoProvider create() {
        return new CryptoUtilsImpl();
    }
}
