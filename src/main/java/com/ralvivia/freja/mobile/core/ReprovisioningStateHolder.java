/*
 * Holds one mutable reprovisioning state string, which is null until setReprovisioningState is
 * called.
 */
package com.ralvivia.freja.mobile.core;

public class ReprovisioningStateHolder{
    private String reprovisioningState;

    public String getReprovisioningState() {
        return reprovisioningState;
    }

    public void setReprovisioningState(String reprovisioningState) {
        this.reprovisioningState = reprovisioningState;
    }
}
