package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for Google Play services' availability check (not available here): 0 when the Play
 * services package is installed on the device, 1 (missing) otherwise.
 */
public final class ServiceAvailability {
    private static final ServiceAvailability instance = new ServiceAvailability();

    public static ServiceAvailability getInstance() {
        return instance;
    }

    public int getStatus(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
