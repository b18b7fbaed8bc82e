package app.common;

/**
 * Owner of the script "log" function: hands its messages to the logger it is given.
 */
final class LogModule {
    private final ResultCallback logger;

    LogModule(ResultCallback logger) {
        this.logger = logger;
    }

    static ResultCallback getLogger(LogModule module) {
        return module.logger;
    }
}
