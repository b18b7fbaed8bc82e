package app.common;

/**
 * What a SessionHolder hands out beside its store; nothing is asked of it.
 */
public abstract class SessionManager {
}
