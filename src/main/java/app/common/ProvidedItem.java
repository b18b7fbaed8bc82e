package app.common;

/**
 * What TypedFactory provides; nothing is asked of it.
 */
final class ProvidedItem {
}
