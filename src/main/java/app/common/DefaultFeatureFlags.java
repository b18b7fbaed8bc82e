package app.common;

/**
 * The built-in feature states: neither enabled nor active.
 */
final class DefaultFeatureFlags implements StateFlags {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isActive() {
        return false;
    }
}
