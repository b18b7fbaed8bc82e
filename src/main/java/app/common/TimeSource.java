package app.common;

/**
 * A {@link Clock}, under the name SystemClockSource, SystemTimeSource and ServiceFactory use.
 */
public interface TimeSource extends Clock {
}
