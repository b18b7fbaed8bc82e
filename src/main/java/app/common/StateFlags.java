/*
 * Two boolean flag queries; SharedState.isEnabled reads the first one.
 */
package app.common;

public interface StateFlags {
    boolean isEnabled();

    boolean isActive();
}
