package app.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The names a script sees: functions and values bound by name.
 */
public final class Scope {
    private final Map<String, CachedValue> names = new HashMap<>();

    public boolean has(String name) {
        return names.containsKey(name);
    }

    public void put(String name, CachedValue value) {
        names.put(name, value);
    }

    public CachedValue resolve(String name) {
        CachedValue value = names.get(name);
        return value != null ? value : CachedValue.UNDEFINED;
    }

    /** Arguments reach a function already evaluated, so each resolves to itself. */
    public ScriptValue resolve(ScriptValue argument) {
        return argument;
    }
}
