/*
 * Carries one code string as a Payload; the constructor stores it unchecked, so it may be null.
 */
package com.ralvivia.freja.mobile.core;

public class CodeHolder implements Payload {

    private String code;

    public CodeHolder (final String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }
}
