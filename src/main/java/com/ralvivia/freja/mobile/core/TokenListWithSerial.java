/*
 * Payload combining a list of TokenResponse objects with one token serial string; both fields are
 * final and set in the constructor, and the list is returned without copying.
 */
package com.ralvivia.freja.mobile.core;

import java.util.List;

public class TokenListWithSerial implements Payload {

    private final List<TokenResponse> tokenList;

    private final String tokenSerial;

    public TokenListWithSerial(final List<TokenResponse> tokenList, final String tokenSerial) {
        this.tokenList = tokenList;
        this.tokenSerial = tokenSerial;
    }

    public List<TokenResponse> getTokenList() {
        return tokenList;
    }

    public String getTokenSerial() {
        return tokenSerial;
    }
}
