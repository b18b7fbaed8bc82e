/*
 * Response holder whose setter converts the incoming token string with
 * FmcTokenUsageEnum.getUsage4String and keeps only the resulting usage, which the getter returns.
 */
package com.ralvivia.freja.mobile.core.wsHandler.beans.provisioning.response;

import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;

public class DefaultTokenResponse {
    protected String defaultToken;
    protected FmcTokenUsageEnum defaultTokenUsageEnum;

    public FmcTokenUsageEnum getDefaultTokenUsage() {
        return this.defaultTokenUsageEnum;
    }

    public void setDefaultToken(String defaultToken) {
        // Only the converted usage is stored here, not the raw string.
        this.defaultTokenUsageEnum = FmcTokenUsageEnum.getUsage4String(defaultToken);
    }
}
