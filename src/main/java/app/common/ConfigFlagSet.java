package app.common;

/**
 * The flags ConfigFlags reads.
 */
public interface ConfigFlagSet {
    boolean isEnabled();

    boolean isFlagA();

    boolean isFlagB();
}
