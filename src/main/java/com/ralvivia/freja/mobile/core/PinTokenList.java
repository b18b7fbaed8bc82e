/*
 * Payload wrapping a list of PIN change entries, which the getter returns exactly as they were
 * passed in.
 */
package com.ralvivia.freja.mobile.core;

import java.util.List;

public class PinTokenList implements Payload {
    private List<PinChangeData> tokenList;

    public PinTokenList(List<PinChangeData> tokenList) {
        this.tokenList = tokenList;
    }

    public List<PinChangeData> getTokenList() {
        return tokenList;
    }
}
