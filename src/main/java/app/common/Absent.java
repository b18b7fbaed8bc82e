/*
 * Singleton empty Optional: isPresent always reports false and get throws IllegalStateException,
 * so callers must check presence first.
 */
package app.common;

/**
 * The {@link Optional} holding nothing.
 */
final class Absent extends Optional {
    static final Absent INSTANCE = new Absent();

    private Absent() {
    }

    @Override
    public boolean isPresent() {
        return false;
    }

    @Override
    public Object get() {
        throw new IllegalStateException("Optional.get() cannot be called on an absent value");
    }
}
