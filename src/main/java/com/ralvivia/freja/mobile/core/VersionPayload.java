/*
 * Payload carrying the application version string, fixed at construction and read back through
 * getApplicationVersion.
 */
package com.ralvivia.freja.mobile.core;

public class VersionPayload implements Payload {

    private String applicationVersion;

    public VersionPayload(final String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }
}
