/*
 * Payload wrapping a list of challenge tokens; the getter returns the same list reference the
 * constructor was given.
 */
package com.ralvivia.freja.mobile.core;

import java.util.List;

public class ChallengeTokenList implements Payload {
    private List<ChallengeToken> tokenList;

    public ChallengeTokenList(List<ChallengeToken> tokenList) {
        this.tokenList = tokenList;
    }

    public List<ChallengeToken> getTokenList() {
        return tokenList;
    }
}
