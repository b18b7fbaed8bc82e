package app.common;

/**
 * A feature flag's current value.
 */
interface FeatureFlag {
    Object get();
}
