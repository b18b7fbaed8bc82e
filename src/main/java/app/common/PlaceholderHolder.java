/*
 * Declares an empty package-private final class with no members.
 */
package app.common;

final class PlaceholderHolder {
}
