package app.common;

/**
 * What SingletonProvider provides; nothing is asked of it.
 */
public final class Dependency {
}
