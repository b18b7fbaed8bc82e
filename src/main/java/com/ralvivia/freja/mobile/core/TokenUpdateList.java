/*
 * Mutable holder for a list of PinChangeItem entries, which stays null until setTokenList assigns
 * one.
 */
package com.ralvivia.freja.mobile.core;

import java.util.List;

public class TokenUpdateList {
    private List<PinChangeItem> tokenList;

    public List<PinChangeItem> getTokenList() {
        return tokenList;
    }

    public void setTokenList(List<PinChangeItem> tokenList) {
        this.tokenList = tokenList;
    }
}
