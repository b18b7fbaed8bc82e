/*
 * Base for built-in script functions. A subclass supplies evaluate, and call forwards to it and
 * casts the ScriptValue it returns to CachedValue. As a value, a function is always truthy,
 * converts to NaN as a number, and prints as its name.
 */
package app.common;

import java.util.List;

/**
 * A named built-in function; calling it runs evaluate.
 */
public abstract class ScriptFunction implements JsFunction {
    final String name;

    protected ScriptFunction(String name) {
        this.name = name;
    }

    public abstract ScriptValue evaluate(Scope scope, List args);

    @Override
    public final CachedValue call(Scope scope, List args) {
        return (CachedValue) evaluate(scope, args);
    }

    @Override
    public String getClassName() {
        return "[object Function]";
    }

    @Override
    public Boolean toBoolean() {
        return true;
    }

    @Override
    public Double toNumber() {
        return Double.NaN;
    }

    @Override
    public String toString() {
        return name;
    }
}
