package app.common;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

public final class ConfigFlags implements Supplier {
    /**
     * The shared instance behind every static getter. Other instances do not affect what those
     * getters return.
     */
    private static final ConfigFlags INSTANCE = new ConfigFlags();

    private final Supplier provider;

    public ConfigFlags() {
        // Memoized, so get() keeps returning the first supplied set.
        this.provider = Suppliers.memoize(Suppliers.ofInstance(new FlagSetImpl()));
    }

    /**
     * Reads the enabled flag of the current flag set.
     *
     * @return always true
     */
    public static boolean refresh() {
        // The result is discarded. The call only forces the flag set to be supplied.
        INSTANCE.get().isEnabled();
        return true;
    }


    /**
     * Check if the Flag A is set
     *
     * @return true if set, false otherwise
     */
    public static boolean getFlagA() {
        return INSTANCE.get().isFlagA();
    }

    /**
     * Check if the Flag B is set
     *
     * @return true if set, false otherwise
     */
    public static boolean getFlagB() {
        return INSTANCE.get().isFlagB();
    }

    @Override
    public final ConfigFlagSet get() {
        return (ConfigFlagSet) provider.get();
    }
}
