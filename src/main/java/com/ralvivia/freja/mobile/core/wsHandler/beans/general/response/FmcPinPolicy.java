package com.ralvivia.freja.mobile.core.wsHandler.beans.general.response;

import java.io.Serializable;

/**
 * The server's PIN policy: the shortest and longest PIN it accepts.
 */
public class FmcPinPolicy implements Serializable {

    private int min;
    private int max;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
