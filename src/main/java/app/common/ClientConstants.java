package app.common;

final class ClientConstants {
    /** Read by ClientBuilder before it refuses to build; no file gives its value. */
    static final int CODE = 0;
}
