package app.common;

/**
 * Tells the time in milliseconds; TimeSource is the same under the name the clocks use.
 */
public interface Clock {
    long currentTime();
}
