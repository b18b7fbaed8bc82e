package app.common;

/**
 * Marks a provider of keys; KeySetProvider says which.
 */
public interface KeyProvider {
}
