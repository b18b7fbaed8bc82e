package app.common;

import java.util.List;

/**
 * Takes what the script "log" function logs; args is a raw List, so its element types are
 * unchecked.
 */
public interface ScriptLogger {
    void onEvent(int level, String message, List args, boolean includeTag, boolean includeStack);
}
