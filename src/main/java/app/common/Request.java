package app.common;

/**
 * An {@link InstanceProvider}, under the name TypedRequest extends.
 */
public interface Request<T> extends InstanceProvider<T> {
}
