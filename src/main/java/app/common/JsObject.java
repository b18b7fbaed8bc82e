/*
 * Script-style object value backed by a map from property name to CachedValue. Lookups of absent
 * keys return UNDEFINED, storing null deletes a key, and deepCopy copies every value through its
 * own deepCopy. As a value it is always truthy and converts to NaN as a number. Method calls other
 * than toString are passed to JsUtils.callFunction with the method name wrapped in a StringValue.
 */
package app.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsObject implements CachedValue, KeyValueStore {

    /**
     * HashMap keeps no key order, so keys, iterator and toString may list entries in any order.
     */
    final Map<String, CachedValue> properties = new HashMap<>();

    public final List<String> keys() {
        return new ArrayList<>(this.properties.keySet());
    }

    @Override
    public final CachedValue deepCopy() {
        JsObject copy = new JsObject();
        Iterator<Map.Entry<String, CachedValue>> entries = this.properties.entrySet().iterator();

        while (entries.hasNext()) {
            Map.Entry<String, CachedValue> entry = entries.next();
            // Nested values are copied as deep as their own deepCopy implementations go.
            copy.properties.put(entry.getKey(), entry.getValue().deepCopy());
        }

        return copy;
    }

    @Override
    public final Iterator iterator() {
        return JsUtils.iteratorOf(this.properties);
    }

    @Override
    public final CachedValue get(String key) {
        if (this.properties.containsKey(key)) {
            return this.properties.get(key);
        } else {
            return CachedValue.UNDEFINED;
        }
    }

    @Override
    public final void put(String key, CachedValue value) {
        // Passing null removes the key, so a later get returns UNDEFINED rather than null.
        if (value == null) {
            this.properties.remove(key);
        } else {
            this.properties.put(key, value);
        }

    }

    @Override
    public final boolean contains(String key) {
        return this.properties.containsKey(key);
    }

    @Override
    public final String getClassName() {
        return "[object Object]";
    }

    @Override
    public final Boolean toBoolean() {
        return true;
    }

    @Override
    public final Double toNumber() {
        return Double.NaN;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (!this.properties.isEmpty()) {
            Iterator<String> keys = this.properties.keySet().iterator();

            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(String.format("%s: %s,", key, this.properties.get(key)));
            }

            // Drops the comma after the last entry, so a single key a holding x gives {a: x}; an
            // empty map skips this and gives {}.
            sb.deleteCharAt(sb.lastIndexOf(","));
        }

        sb.append("}");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof JsObject)) {
            return false;
        } else {
            JsObject other = (JsObject) obj;
            // Equality is by map contents, and hashCode below uses the same map, so the two agree.
            return this.properties.equals(other.properties);
        }
    }

    @Override
    public final int hashCode() {
        return this.properties.hashCode();
    }

    @Override
    public CachedValue callMethod(String methodName, Scope scope, List args) {
        if ("toString".equals(methodName)) {
            return new StringValue(this.toString());
        } else {
            return JsUtils.callFunction(this, new StringValue(methodName), scope, args);
        }
    }
}
