/*
 * Keeps session values in an in-memory map keyed by string until destroySession clears them all.
 */
package com.ralvivia.freja.mobile.core.session;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store for session data.
 */

public class FmcSession {
    private Map<String, Object> attributes;

    public FmcSession(){
        attributes = new HashMap<>();
    }

    public void destroySession() {
        attributes.clear();
    }

    public Object get(String key){
        return attributes.get(key);
    }

    /**
     * A key whose stored value is null returns the default, just as a missing key does.
     */
    public Object get(String key, Object def){
        Object o = attributes.get(key);
        return (o != null)? o : def;
    }

    public void put(String key, Object obj) {
        attributes.put(key, obj);
    }

    public Object remove(String key) {
        return attributes.remove(key);
    }
}
