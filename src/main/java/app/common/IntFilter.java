package app.common;

/**
 * Filter interface for testing int values
 */
public interface IntFilter {
    /**
     * Tests an integer value
     *
     * @param value to test
     * @return the result of the test
     */
    boolean accept(int value);
}
