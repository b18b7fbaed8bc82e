/*
 * Supplies a StateFlags backed by a DefaultFeatureFlags created once per instance; the static
 * isEnabled reads it from one shared instance.
 */
package app.common;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class SharedState implements Supplier {
    private final Supplier delegate;
    private static final SharedState INSTANCE = new SharedState();

    public SharedState() {
        // memoize caches the first get, so each SharedState returns that same flags object every
        // time.
        this.delegate = Suppliers.memoize(Suppliers.ofInstance(new DefaultFeatureFlags()));
    }

    @Override
    public final StateFlags get() {
        // The cast assumes the delegate yields StateFlags. Any other type throws
        // ClassCastException.
        return (StateFlags) this.delegate.get();
    }

    public static boolean isEnabled() {
        return INSTANCE.get().isEnabled();
    }
}
