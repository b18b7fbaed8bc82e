package app.common;

import android.util.Log;

/**
 * The app's logger over android.util.Log. Messages may be format patterns filled from the extra
 * arguments. Debug output is off in this build.
 */
public final class AppLog {

    private static final boolean enabled = true;
    private static final boolean debugEnabled = false;

    private AppLog() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logError(String tag, String msg, Throwable t, Object... args) {
        if (enabled) {
            Log.e(tag, args.length == 0 ? msg : String.format(msg, args), t);
        }
    }

    public static void logErrorFormat(String tag, String format, Object... args) {
        logError(tag, format, null, args);
    }

    public static void warn(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.w(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
}
