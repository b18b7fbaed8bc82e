package com.ralvivia.freja.mobile.core;

/**
 * Factory for instances of CryptoUtils interface.
 */
public class CryptoUtilsFactory {
    /**
     * Creates instance of CrypoUtils interface.
     *
     * @return new instance of CrypoUtils interface
     */
    public static CryptoUtils2 create() {
        return new CryptoUtilsImpl();
    }
}
