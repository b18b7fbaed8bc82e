package app.common;

/**
 * Names a field that a ValueWriter writes; nothing is asked of it.
 */
public final class FieldKey {
}
