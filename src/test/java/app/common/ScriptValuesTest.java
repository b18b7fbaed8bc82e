/*
 * Exercises script value types: object properties, deep copies, string iteration, list-to-string
 * joining, and calling functions or methods by name through a Scope. LogModule is built with a
 * lambda that appends "level message args" to logged. That lets the tests check what reached the
 * logger, including that nothing did.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ScriptValuesTest {
    private final List<String> logged = new ArrayList<>();
    /**
     * The lambda ignores the includeTag and includeStack flags and records only the level, the
     * message and the remaining arguments.
     */
    private final LogModule logs = new LogModule((level, message, args, includeTag, includeStack) ->
            logged.add(level + " " + message + " " + args));
    private final Scope scope = new Scope();

    @Test
    public void propertySetThroughSetterReadsBack() {
        JsObject object = new JsObject();
        assertSame(object, new ValueSetter(object, "name").apply(new StringValue("ab")));
        assertEquals(new StringValue("ab"), object.get("name"));
        // A missing key yields the shared UNDEFINED constant rather than null.
        assertSame(CachedValue.UNDEFINED, object.get("missing"));
        assertEquals(object, object.deepCopy());
        JsObject inner = new JsObject();
        object.put("inner", inner);
        ((JsObject) ((JsObject) object.deepCopy()).get("inner")).put("k", new NumberValue(1));
        assertFalse(inner.contains("k"));
        List<Object> chars = new ArrayList<>();
        // Iterating a string value yields one StringValue per character: "ab" gives "a" then "b".
        object.get("name").iterator().forEachRemaining(chars::add);
        assertEquals(Arrays.asList(new StringValue("a"), new StringValue("b")), chars);
        JsList list = new JsList(Arrays.asList(new NumberValue(1), new StringValue("x")));
        // The list turns into a string by joining each element's text with commas, as in "1,x".
        assertEquals("1,x", new ArrayCallable(list).call().toString());
    }

    @Test
    public void logCalledByNameReachesLoggerWithMappedLevel() {
        scope.put("log", new LogFunction(logs, false, false));
        List<CachedValue> args = Arrays.asList(new NumberValue(6), new StringValue("hi"), new NumberValue(7));
        // The first argument, 6, selects the level, and the logger records 2 with message "hi" and
        // remaining args [7]. The second call passes only a message, which records level 3 with
        // empty args.
        assertSame(ScriptValue.UNDEFINED, new CallCommand().execute("log", scope, args));
        new CallCommand().execute("log", scope, Arrays.asList(new StringValue("plain")));
        assertEquals(Arrays.asList("2 hi [7]", "3 plain []"), logged);
    }

    @Test
    public void methodCalledByNameOnObject() {
        JsObject object = new JsObject();
        object.put("getVersion", new GetVersionFunction(new VersionModule(), "v"));
        // The version reads as 0 here, and toString is callable on an object that has no such
        // property, giving "{}".
        assertEquals(new NumberValue(0), object.callMethod("getVersion", scope, new ArrayList()));
        assertEquals(new StringValue("{}"), new JsObject().callMethod("toString", scope, new ArrayList()));
        assertThrows(IllegalArgumentException.class, () -> object.callMethod("missing", scope, new ArrayList()));
    }

    @Test
    public void unknownCommandOrWrongArgumentCountIsRefused() {
        scope.put("log", new LogFunction(logs, false, false));
        scope.put("value", new NumberValue(1));
        CallCommand command = new CallCommand();
        assertEquals("Command not found: nope",
                assertThrows(IllegalArgumentException.class, () -> command.execute("nope", scope, new ArrayList())).getMessage());
        assertEquals("Function value is not defined",
                assertThrows(IllegalArgumentException.class, () -> command.execute("value", scope, new ArrayList())).getMessage());
        // A log call with no arguments is refused, and the empty logged list confirms that none of
        // the three refused calls reached the logger.
        assertThrows(IllegalArgumentException.class, () -> command.execute("log", scope, new ArrayList()));
        assertTrue(logged.isEmpty());
    }
}
