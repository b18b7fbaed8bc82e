/*
 * Script function getVersion that returns the number 0 whatever scope or arguments it gets.
 */
package app.common;

import java.util.List;

final class GetVersionFunction extends ScriptFunction {
    GetVersionFunction(final VersionModule owner, String str) {
        super("getVersion");
    }

    @Override
    public final ScriptValue evaluate(Scope scope, List args) {
        return new NumberValue(0.0);
    }
}
