package app.common;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Google Play services' availability check: 0 when the services are usable on the device.
 */
public final class ServiceAvailability {
    private static final ServiceAvailability instance = new ServiceAvailability();

    public static ServiceAvailability getInstance() {
        return instance;
    }

    public int getStatus(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
    }
}
