package app.common;

/**
 * Notifier.Listener implementation with no members that overrides nothing.
 */
final class EmptyCallback implements Notifier.Listener {}
