package app.common;

/**
 * Owner of the script "log" function: hands its messages to the logger it is given.
 */
final class LogModule {
    private final ScriptLogger logger;

    LogModule(ScriptLogger logger) {
        this.logger = logger;
    }

    static ScriptLogger getLogger(LogModule module) {
        return module.logger;
    }
}
