/*
 * Runs a named function from a Scope: the name has to be bound there to a JsFunction, which is
 * then called with the same scope and argument list.
 */
package app.common;

import java.util.List;

public final class CallCommand extends JsCommand {
    public CallCommand() {
    }

    @Override
    public final CachedValue execute(String name, Scope scope, List args) {
        // A null, empty or unbound name is reported as an unknown command, and a name bound to a
        // non-function as an undefined function.
        if (name != null && !name.isEmpty() && scope.has(name)) {
            CachedValue cv = scope.resolve(name);
            if (!(cv instanceof JsFunction)) {
                throw new IllegalArgumentException(String.format("Function %s is not defined", name));
            } else {
                return ((JsFunction) cv).call(scope, args);
            }
        } else {
            throw new IllegalArgumentException(String.format("Command not found: %s", name));
        }
    }
}
