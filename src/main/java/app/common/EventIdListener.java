package app.common;

import androidx.annotation.Nullable;

/**
 * Receives the event id the measurement service generates, or null when the call failed.
 */
interface EventIdListener {
    void onResult(@Nullable Long eventId);
}
