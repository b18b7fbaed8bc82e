package app.common;

/**
 * The built-in flag set: present, with flags A and B off.
 */
final class FlagSetImpl implements ConfigFlagSet {
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isFlagA() {
        return false;
    }

    @Override
    public boolean isFlagB() {
        return false;
    }
}
