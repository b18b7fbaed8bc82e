package app.common;

import androidx.collection.ArrayMap;

/**
 * Some of the APIs checked are unavailable; statuses holds each one's ConnectionStatus.
 */
public final class UnavailableServicesException extends Exception {
    final ArrayMap<ServiceKey<?>, ConnectionStatus> statuses;

    UnavailableServicesException(ArrayMap<ServiceKey<?>, ConnectionStatus> statuses) {
        this.statuses = statuses;
    }
}
