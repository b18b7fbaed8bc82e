/*
 * Marker interface that extends Request<T> without adding any methods.
 */
package app.common;

public interface TypedRequest<T> extends Request<T> {
}
