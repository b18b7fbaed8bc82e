package com.ralvivia.freja.mobile.core;

/**
 * A name and a value, such as an HTTP header.
 */
public class StringPair implements CredentialPair {

    private final String key;
    private final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
