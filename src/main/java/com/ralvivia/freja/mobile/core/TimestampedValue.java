/*
 * Immutable pair of a string value and a long timestamp; both are set once in the constructor and
 * only read afterwards.
 */
package com.ralvivia.freja.mobile.core;

/**
 * represents a value with timestamp
 */
public class TimestampedValue {
    private final String value;
    private final long timestamp;

    public TimestampedValue(String value, long timestamp) {
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
