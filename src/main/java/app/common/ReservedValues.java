/*
 * Final class with no members; it defines no values or behaviour.
 */
package app.common;

public final class ReservedValues {
}
