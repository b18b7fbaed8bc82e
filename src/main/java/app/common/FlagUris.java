package app.common;

import android.net.Uri;

/**
 * Where Play services' flag provider serves a package's flags.
 */
final class FlagUris {

    static Uri forPackage(String packageName) {
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }
}
