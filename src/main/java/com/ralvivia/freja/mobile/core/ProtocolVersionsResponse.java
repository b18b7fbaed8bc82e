package com.ralvivia.freja.mobile.core;

import java.util.List;

/**
 * The protocol versions one side speaks. Sent with the versions this app supports; the server
 * answers with the ones both support.
 */
public class ProtocolVersionsResponse implements Payload {

    private List<String> versions;

    public ProtocolVersionsResponse() {
    }

    public ProtocolVersionsResponse(List<String> versions) {
        this.versions = versions;
    }

    public List<String> getVersions() {
        return versions;
    }

    public void setVersions(List<String> versions) {
        this.versions = versions;
    }
}
