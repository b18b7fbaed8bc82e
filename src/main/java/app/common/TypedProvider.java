package app.common;

/**
 * Marks a provider of T; it declares nothing.
 */
interface TypedProvider<T> {
}
