/*
 * Callback with no arguments and no result, run through perform.
 */
package app.common;

public interface Action {
    void perform();
}
