/*
 * Final class with no members; it defines no types or behaviour.
 */
package app.common;

public final class ReservedTypes {
}
