package app.common;

import java.util.List;

/**
 * A script command, run by name with its arguments.
 */
public abstract class JsCommand {

    public abstract CachedValue execute(String name, Scope scope, List args);
}
