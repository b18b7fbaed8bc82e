package app.common;

import javax.inject.Provider;

/**
 * Gives an instance of T on each get().
 */
public interface InstanceProvider<T> extends Provider<T> {
}
