package app.common;

/**
 * What a Slot is built from; Slot takes nothing from it.
 */
final class Builder {
}
