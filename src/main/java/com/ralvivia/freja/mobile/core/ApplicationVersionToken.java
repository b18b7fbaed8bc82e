/*
 * Payload holding an application version string that the constructor sets and the getter reads
 * back unchanged.
 */
package com.ralvivia.freja.mobile.core;

public class ApplicationVersionToken implements Payload {
    private String applicationVersion;

    public ApplicationVersionToken(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }
}
