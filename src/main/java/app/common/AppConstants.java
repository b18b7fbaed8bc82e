/*
 * Final class with no members; it defines no constants or behaviour.
 */
package app.common;

public final class AppConstants {
}
