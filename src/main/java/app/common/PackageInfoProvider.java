package app.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Where package information is read: the context's PackageManager.
 */
final class PackageInfoProvider {

    static PackageManager get(Context context) {
        return context.getPackageManager();
    }
}
