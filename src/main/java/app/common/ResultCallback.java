package app.common;

import java.util.List;

/**
 * A single-method callback; args is a raw List, so its element types are unchecked.
 */
public interface ResultCallback {
    void onEvent(int callbackId, String name, List args, boolean success, boolean restart);
}
