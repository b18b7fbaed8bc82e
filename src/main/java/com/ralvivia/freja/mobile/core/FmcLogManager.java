package com.ralvivia.freja.mobile.core;

import android.util.Log;

/**
 * The core's logger: android.util.Log behind two switches. Verbose and debug lines are written only
 * when their switch is on (both off in this build: they would log keys and PINs); info, warnings and
 * errors always.
 */
public final class FmcLogManager {

    private static final boolean enableLoggingVerbose = false;
    private static final boolean enableLoggingDebug = false;

    private FmcLogManager() {
    }

    public static boolean isEnableLoggingVerbose() {
        return enableLoggingVerbose;
    }

    public static boolean isEnableLoggingDebug() {
        return enableLoggingDebug;
    }

    public static void v(String tag, String msg) {
        if (enableLoggingVerbose) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enableLoggingDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
