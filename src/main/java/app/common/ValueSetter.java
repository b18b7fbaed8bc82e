/*
 * Stores the given value under a fixed key in the target store and returns that same store, so
 * calls can be chained.
 */
package app.common;

final class ValueSetter implements ValueFunction {
    private final KeyValueStore target;
    private final String key;

    public ValueSetter(KeyValueStore target, String key) {
        this.target = target;
        this.key = key;
    }

    @Override
    public final KeyValueStore apply(CachedValue value) {
        this.target.put(this.key, value);
        return this.target;
    }

}
