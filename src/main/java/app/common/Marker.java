/*
 * Declares no methods, so implementing it adds only the type.
 */
package app.common;

public interface Marker {
}
