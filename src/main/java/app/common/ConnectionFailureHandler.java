package app.common;

/**
 * Told why a built client could not connect.
 */
public interface ConnectionFailureHandler {
    void onConnectionFailed(ConnectionStatus status);
}
