package app.common;

/**
 * Settings a client is built with; no file reads any of them yet.
 */
public final class ClientConfig {
}
