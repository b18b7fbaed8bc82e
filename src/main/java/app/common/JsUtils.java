/*
 * Helpers for the script runtime. iteratorOf turns an object's property keys into StringValues,
 * and callFunction looks up a named member and calls it.
 */
package app.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class JsUtils {

    /** The keys of an object's properties, as strings. */
    static Iterator iteratorOf(Map<String, CachedValue> properties) {
        // The keys are copied into a new list up front, so later changes to properties don't reach
        // the returned iterator.
        List<CachedValue> keys = new ArrayList<>();
        for (String key : properties.keySet()) {
            keys.add(new StringValue(key));
        }
        return keys.iterator();
    }

    /** Calls the function that target holds under the given name. */
    static CachedValue callFunction(CachedValue target, StringValue name, Scope scope, List args) {
        String key = StringValue.getValue(name);
        // A target that is not a KeyValueStore, and a member that is missing or not a JsFunction,
        // all end in the same "is not a function" error.
        if (target instanceof KeyValueStore) {
            CachedValue member = ((KeyValueStore) target).get(key);
            if (member instanceof JsFunction) {
                return ((JsFunction) member).call(scope, args);
            }
        }
        throw new IllegalArgumentException(String.format("%s is not a function", key));
    }
}
