package com.ralvivia.freja.mobile.core;

/**
 * The states the server reports for reprovisioning.
 */
public enum ProcessState {
    COMPLETED
}
