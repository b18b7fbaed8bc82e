package app.common;

/**
 * Interface for class which can provide feature flags
 */
public interface FlagProvider {
    /**
     * Checks if the Flag one is set
     *
     * @return true if set, false otherwise
     */
    boolean isFlagOne();

    /**
     * Checks if the Flag two is set
     *
     * @return true if set, false otherwise
     */
    boolean isFlagTwo();
}
