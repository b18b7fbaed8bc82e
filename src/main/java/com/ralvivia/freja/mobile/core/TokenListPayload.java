/*
 * Payload holding a final list of TokenResponse objects, stored as passed in and returned by the
 * getter without copying.
 */
package com.ralvivia.freja.mobile.core;

import java.util.List;

public class TokenListPayload implements Payload {

    private final List<TokenResponse> tokenList;

    public TokenListPayload (final List<TokenResponse> tokenList) {
        this.tokenList = tokenList;
    }

    public List<TokenResponse> getTokenList() {
        return tokenList;
    }
}
