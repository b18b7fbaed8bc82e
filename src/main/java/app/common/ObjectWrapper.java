package app.common;

/**
 * An object handed to the measurement service, which receives it wrapped.
 */
final class ObjectWrapper<T> {
    final T object;

    private ObjectWrapper(T object) {
        this.object = object;
    }

    static <T> ObjectWrapper<T> wrap(T object) {
        return new ObjectWrapper<>(object);
    }
}
