package app.common;

/**
 * Marks a builder; Copyable extends it.
 */
public interface BaseBuilder {
}
