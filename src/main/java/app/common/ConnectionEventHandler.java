package app.common;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Told when a built client has connected, or its connection is suspended.
 */
public interface ConnectionEventHandler {
    void onConnected(@Nullable Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
