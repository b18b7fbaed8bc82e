package app.common;

/**
 * Applies a value to a store and hands the store back.
 */
interface ValueFunction {
    KeyValueStore apply(CachedValue value);
}
