package app.common;

import java.util.List;

/**
 * A script value that can be called.
 */
public interface JsFunction extends CachedValue {

    CachedValue call(Scope scope, List args);
}
