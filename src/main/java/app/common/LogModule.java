package app.common;

import android.util.Log;

/**
 * Owner of the script "log" function: hands its messages to a logger, android.util.Log unless
 * another is given.
 */
final class LogModule {
    // LogFunction's levels 1..5 (debug, error, info, verbose, warn) as android.util.Log priorities.
    private static final int[] PRIORITIES = {Log.DEBUG, Log.ERROR, Log.INFO, Log.VERBOSE, Log.WARN};

    private final ResultCallback logger;

    LogModule(ResultCallback logger) {
        this.logger = logger;
    }

    LogModule() {
        this((level, message, args, includeTag, includeStack) ->
                Log.println(PRIORITIES[level - 1], "Script", args.isEmpty() ? message : message + " " + args));
    }

    static ResultCallback getLogger(LogModule module) {
        return module.logger;
    }
}
