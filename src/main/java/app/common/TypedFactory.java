/*
 * Declares no members of its own beyond implementing TypedProvider for ProvidedItem.
 */
package app.common;

final class TypedFactory implements TypedProvider<ProvidedItem> {
}
