/*
 * Provides a flag constant that is nonzero only on Android API level 31 and above; earlier
 * releases get 0.
 */
package app.common;

import android.os.Build;

public final class MutabilityFlags {
    public static final int MUTABLE_FLAG = Build.VERSION.SDK_INT >= 31 ? 0x02000000 : 0;
}
