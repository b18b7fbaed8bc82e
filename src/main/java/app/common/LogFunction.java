/*
 * Script function log that forwards a message to the owner's logger. With one argument, that
 * argument is logged at level 3. Otherwise the first argument is a numeric level, the second is
 * the message, and up to three more arguments become string tags. includeTag and includeStack are
 * fixed at construction and passed on with every event.
 */
package app.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class LogFunction extends ScriptFunction {
    public LogFunction(LogModule owner, boolean includeTag, boolean includeStack) {
        super("log");
        this.owner = owner;
        this.includeTag = includeTag;
        this.includeStack = includeStack;
    }

    final LogModule owner;
    final boolean includeTag;
    final boolean includeStack;

    @Override
    public final ScriptValue evaluate(Scope scope, List args) {
        int defaultLevel;
        ScriptArgs.requireMinArgs("log", 1, args);
        if (args.size() == 1) {
            // Level used when no level argument is given; it is also the value any unrecognised
            // level maps to.
            defaultLevel = 3;
            LogModule.getLogger(this.owner).onEvent(defaultLevel, scope.resolve((ScriptValue) args.get(0)).asString(), Collections.emptyList(), this.includeTag, this.includeStack);
        } else {
            // Maps the numeric level argument to a log priority.
            int levelArgument = ScriptArgs.toInt(scope.resolve((ScriptValue) args.get(0)).asNumber());
            // Argument 2 gives 4, 3 gives 1, 5 gives 5, 6 gives 2, and any other number gives 3.
            int level = levelArgument != 2 ? levelArgument != 3 ? levelArgument != 5 ? levelArgument != 6 ? 3 : 2 : 5 : 1 : 4;
            String message = scope.resolve((ScriptValue) args.get(1)).asString();
            if (args.size() == 2) {
                LogModule.getLogger(this.owner).onEvent(level, message, Collections.emptyList(), this.includeTag, this.includeStack);
            } else {
                int index = 2;
                List tags = new ArrayList();
                // At most three extra arguments are passed along.
                while (index < Math.min(args.size(), 5)) {
                    tags.add(scope.resolve((ScriptValue) args.get(index)).asString());
                    index++;
                }
                LogModule.getLogger(this.owner).onEvent(level, message, tags, this.includeTag, this.includeStack);
            }
        }
        return ScriptValue.UNDEFINED;
    }
}
