package app.common;

/**
 * Stands for one API in a ResultAggregator's maps; keys compare by identity.
 */
public final class ServiceKey<T> {
}
