/*
 * Wraps a list of EncryptedPinToken objects as a Payload; the list is stored and returned as
 * given, not copied.
 */
package com.ralvivia.freja.mobile.core;

import java.util.List;

public class ImportedTokenListPayload implements Payload {

    private List<EncryptedPinToken> tokenList;

    public ImportedTokenListPayload(List<EncryptedPinToken> tokenList) {
        this.tokenList = tokenList;
    }

    public List<EncryptedPinToken> getTokenList() {
        return tokenList;
    }

}
