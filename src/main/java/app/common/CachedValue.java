package app.common;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A script value: an object, string, number, list, function or UNDEFINED.
 */
public interface CachedValue extends ScriptValue {

    String getClassName();

    Boolean toBoolean();

    Double toNumber();

    /** Values that can't change are their own copy. */
    default CachedValue deepCopy() {
        return this;
    }

    default Iterator iterator() {
        return Collections.emptyIterator();
    }

    default CachedValue callMethod(String methodName, Scope scope, List args) {
        return JsUtils.callFunction(this, new StringValue(methodName), scope, args);
    }

    @Override
    default String asString() {
        return toString();
    }

    @Override
    default Double asNumber() {
        return toNumber();
    }
}
