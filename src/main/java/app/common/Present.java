/*
 * The present case of Optional: isPresent is always true, and get returns the reference given to
 * the constructor.
 */
package app.common;

/**
 * The {@link Optional} holding a reference.
 */
final class Present extends Optional {
    private final Object reference;

    Present(Object reference) {
        this.reference = reference;
    }

    @Override
    public boolean isPresent() {
        return true;
    }

    @Override
    public Object get() {
        return reference;
    }
}
