package app.common;

/**
 * Describes one key that a KeySetProvider exposes; nothing is asked of it.
 */
public interface KeyDescriptor {
}
