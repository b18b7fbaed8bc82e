package app.common;

/**
 * Simple interface used to interact with a key-value store.
 */
public interface KeyValueStore {

    boolean contains(String key);

    void put(String key, CachedValue value);

    /**
     * What is returned for a key that contains reports absent is left to implementations.
     */
    CachedValue get(String key);
}
