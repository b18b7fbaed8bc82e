package app.common;

public final class SharedState implements ValueProvider {
    private final ValueProvider delegate;
    private static final SharedState INSTANCE = new SharedState();

    public SharedState() {
        ValueProvider source = Providers.ofInstance(new DefaultFeatureFlags());
        this.delegate = Providers.memoize(source);
    }

    @Override
    public final FeatureFlags get() {
        // The cast assumes the delegate yields FeatureFlags. Any other type throws
        // ClassCastException.
        return (FeatureFlags) this.delegate.get();
    }

    /**
     * Always reads the static shared instance, never one built by the caller.
     */
    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }
}
