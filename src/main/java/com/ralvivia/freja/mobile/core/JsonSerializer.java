/*
 * Turns an object into JSON bytes by reflection, walking the fields of its class and every
 * superclass and reading each one through a getter that the declaring class declares. writeObject
 * does the work, and toBytes and toJsonString wrap it to return a byte array or a UTF-8 string.
 * writeObject calls them again for nested objects and list elements, so serialization recurses.
 * appendString and appendBytes build the output in ByteArrayOutputStreams and insert the
 * separating commas, and failures inside the writing reach the caller as FmcInternalException.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.ReflectionUtil.AccessorType;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reflection-based JSON serializer.
 */
public class JsonSerializer {

    public static void appendString(ByteArrayOutputStream aBao, String aData, boolean addCommaBeforeContent) throws FmcInternalException {
        appendBytes(aBao, toUtf8Bytes(aData), addCommaBeforeContent);
    }

    public static void appendBytes(ByteArrayOutputStream aBao, byte[] aData, boolean addCommaBeforeContent) throws FmcInternalException {
        try {

            // A comma is written only when the buffer already holds more than one byte, so the
            // first entry after a lone "{" or "[" gets none. With bao holding "{" (size 1) the
            // first field is written bare, and with bao holding {"a":1 (size 6) the next field
            // gets a comma first. An empty buffer (size 0) also gets no comma, which the list
            // branch relies on for bao2.
            if (addCommaBeforeContent && aBao.size() > 1) {
                aBao.write(toUtf8Bytes(","));
            }

            aBao.write(aData);

        } catch (FmcInternalException e) {
            throw e;
        } catch (Exception e) {
            throw new FmcInternalException(e);
        }
    }

    /**
     * Serializes the specified object using reflection and its getters.
     */
    @SuppressWarnings("rawtypes")
    public static void writeObject(Object obj, OutputStream aByteArrayOutputStream) throws FmcInternalException {

        // Nothing is written for a null object.
        if (obj == null) {
            ReflectionUtil.logInfo("Obj is Null");
            return;
        }

        Class<?> clazz = obj.getClass();
        ReflectionUtil.logInfo("Class Name: " + clazz.getName());
        ReflectionUtil.logInfo("Package: " + clazz.getPackage().getName());

        try {

            // Top-level scalars are written raw, not as JSON. A String has no quotes or escaping,
            // a Boolean is written as true or false in the platform default charset, and an
            // Integer, Long or Double is written in its big-endian binary form, so the Integer 1
            // becomes the four bytes 00 00 00 01. Int, long, double and String fields are
            // formatted as text by the branches below instead, while a boolean field's value does
            // come through the Boolean case here.
            if (obj instanceof String) {
                aByteArrayOutputStream.write(toUtf8Bytes((String) obj));

            } else if (obj instanceof Boolean) {
                aByteArrayOutputStream.write(obj.toString().getBytes());

            } else if (obj instanceof Integer) {
                aByteArrayOutputStream.write(ByteBuffer.allocate(4).putInt((Integer) obj).array());

            } else if (obj instanceof Long) {
                aByteArrayOutputStream.write(ByteBuffer.allocate(8).putLong((Long) obj).array());

            } else if (obj instanceof Double) {
                aByteArrayOutputStream.write(ByteBuffer.allocate(8).putDouble((Double) obj).array());

            } else {

                // get the attributes in this instance of the class and of the classes it
                // extends, the superclass's first.
                final List<Field> declared = new ArrayList<Field>();
                // Each class's declared fields are inserted at the front of the list, so with
                // class B extends A the order is A's fields, then B's. getDeclaredFields includes
                // private and static fields.
                for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                    declared.addAll(0, Arrays.asList(c.getDeclaredFields()));
                }
                final Field[] fields = declared.toArray(new Field[0]);

                if (fields != null && fields.length != 0) {
                    // The fields are gathered in a separate buffer, so the target stream receives
                    // the object only after every field has been written; a failure leaves the
                    // target untouched.
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    bao.write(toUtf8Bytes("{"));
                    for (int index = 0; index < fields.length; index++) {
                        // the name of the field
                        String fieldname = fields[index].getName();

                        // skip fields that are exactly public static
                        if (fields[index].getModifiers() == (Modifier.STATIC | Modifier.PUBLIC)) {
                            // The check needs the modifiers to equal public plus static exactly. A
                            // public static final field or a private static field fails it and
                            // goes on to the type checks, where it is written if its class
                            // declares a matching getter.
                            ReflectionUtil.logDebug("Modifier: " + fields[index].getModifiers());
                            ReflectionUtil.logDebug("Static Field: " + fieldname + " ....Skip");

                        } else {
                            // Get the type
                            Class fieldType = fields[index].getType();

                            // the type name
                            String fieldTypeName = fieldType.getName();

                            // Only the type names int and java.lang.Integer match here; short,
                            // byte, float, char and boolean fields fall to the last branch. The
                            // getter result is concatenated as text, so 42 gives "count":42 and a
                            // null Integer gives "count":null.
                            if (("int").equals(fieldTypeName) || (Integer.class.getName()).equals(fieldTypeName)) {
                                ReflectionUtil.logInfo("Primitive Field: " + fieldname + " Type: " + fieldTypeName);
                                // A field is included only if the class that declares it also
                                // declares a getter named "get" plus the capitalized field name.
                                final Method getter = ReflectionUtil.findAccessor(fields[index].getDeclaringClass(), fieldname, AccessorType.get);
                                if (getter != null) {
                                    try {
                                        appendString(bao, "\"" + fieldname + "\":" + (Integer) getter.invoke(obj), true);
                                    } catch (Exception e) {
                                        // The exception is logged and rethrown, and the outer
                                        // handler wraps it in FmcInternalException, so one failing
                                        // getter ends the whole serialization rather than skipping
                                        // the field.
                                        ReflectionUtil.logError("Error: " + e.toString());
                                        throw e;
                                    }
                                } else {
                                    ReflectionUtil.logDebug("There is no getter method for property:  {0}. => skip this property".replace("{0}", fieldname));
                                }

                            } else if (("long").equals(fieldTypeName) || (Long.class.getName()).equals(fieldTypeName)) {
                                ReflectionUtil.logInfo("Primitive Field: " + fieldname + " Type: " + fieldTypeName);
                                final Method getter = ReflectionUtil.findAccessor(fields[index].getDeclaringClass(), fieldname, AccessorType.get);
                                if (getter != null) {
                                    try {
                                        appendString(bao, "\"" + fieldname + "\":" + (Long) getter.invoke(obj), true);
                                    } catch (Exception e) {
                                        ReflectionUtil.logError("Error: " + e.toString());
                                        throw e;
                                    }
                                } else {
                                    ReflectionUtil.logDebug("There is no getter method for property:  {0}. => skip this property".replace("{0}", fieldname));
                                }

                            } else if ((String.class.getName()).equals(fieldTypeName)) {
                                ReflectionUtil.logInfo("Primitive Field: " + fieldname + " Type: " + fieldTypeName);

                                final Method getter = ReflectionUtil.findAccessor(fields[index].getDeclaringClass(), fieldname, AccessorType.get);
                                if (getter != null) {
                                    try {

                                        // The value is escaped before quoting, so quotes,
                                        // backslashes and control characters in the text cannot
                                        // break the JSON. A null String is written as JSON null.
                                        final String value = (String) getter.invoke(obj);
                                        appendString(bao, "\"" + fieldname + "\":" + (value == null ? "null" : "\"" + escapeJsonString(value) + "\""), true);
                                    } catch (Exception e) {
                                        ReflectionUtil.logError("Error: " + e.toString());
                                        throw e;
                                    }
                                } else {
                                    ReflectionUtil.logDebug("There is no getter method for property:  {0}. => skip this property".replace("{0}", fieldname));
                                }

                            } else if (("double").equals(fieldTypeName) || (Double.class.getName()).equals(fieldTypeName)) {
                                ReflectionUtil.logInfo("Primitive Field: " + fieldname + " Type: " + fieldTypeName);

                                final Method getter = ReflectionUtil.findAccessor(fields[index].getDeclaringClass(), fieldname, AccessorType.get);
                                if (getter != null) {
                                    try {

                                        appendString(bao, "\"" + fieldname + "\":" + (Double) getter.invoke(obj), true);
                                    } catch (Exception e) {
                                        ReflectionUtil.logError("Error: " + e.toString());
                                        throw e;
                                    }
                                } else {
                                    ReflectionUtil.logDebug("There is no getter method for property:  {0}. => skip this property".replace("{0}", fieldname));
                                }

                            } else {

                                // Only fields declared exactly as List or ArrayList are written as
                                // arrays; a field typed LinkedList, Collection or Set goes to the
                                // last branch.
                                if (fieldType.getName().equals(List.class.getName()) || fieldType.getName().equals(ArrayList.class.getName())) {
                                    ReflectionUtil.logInfo("ArrayList Field: " + fieldname + " Type: " + fieldType.getName() + " field: " + fields[index].toGenericString());

                                    // generic type, e.g. "java.util.List<java.lang.String>"
                                    final String t = fields[index].getGenericType().toString();
                                    ReflectionUtil.logInfo("ArrayList Generic: " + t);

                                    final int startIndex = t.indexOf("<");
                                    // A raw List has no type argument to dispatch on, so the field
                                    // is skipped and nothing at all is written for it.
                                    if (startIndex == -1) {
                                        continue;
                                    }
                                    // The element type is the text between the last "<" and the
                                    // last ">", e.g. java.lang.String from
                                    // java.util.List<java.lang.String>. It is compared by name
                                    // below to choose how each element is written.
                                    final String genT = t.substring(t.lastIndexOf("<") + 1, t.lastIndexOf(">"));

                                    if (genT == null) {
                                        continue;
                                    }

                                    final Method getter = ReflectionUtil.findAccessor(fields[index].getDeclaringClass(), fieldname, AccessorType.get);
                                    if (getter != null) {
                                        try {
                                            @SuppressWarnings("unchecked")
                                            final List<Object> c = (List<Object>) getter.invoke(obj);

                                            // A null list gives "items":null, which differs from
                                            // an empty list: that one gives "items":[], since only
                                            // "[" and "]" are written.
                                            if (c == null) {
                                                appendString(bao, "\"" + fieldname + "\":null", true);

                                            } else {
                                                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                                                // The array starts with a lone "[", so the first
                                                // element gets no comma and each later one does,
                                                // e.g. ["a","b"].
                                                appendString(os, "[", false);

                                                for (int i = 0; i < c.size(); i++) {

                                                    // A null element of any type is written as JSON null.
                                                    if ((String.class.getName()).equals(genT)) {
                                                        appendString(os, c.get(i) == null ? "null" : "\"" + escapeJsonString((String) c.get(i)) + "\"", true);

                                                    } else if ((Boolean.class.getName()).equals(genT) || (Integer.class.getName()).equals(genT) || (Long.class.getName()).equals(genT)
                                                            || (Double.class.getName()).equals(genT)) {
                                                        // Boxed elements are written in their decimal or
                                                        // true/false text.
                                                        appendString(os, String.valueOf(c.get(i)), true);
                                                    } else {
                                                        // Elements of any other type are serialized
                                                        // recursively through toBytes, so a list of nested
                                                        // objects becomes an array of JSON objects.
                                                        appendBytes(os, c.get(i) == null ? toUtf8Bytes("null") : toBytes(c.get(i)), true);
                                                    }
                                                }

                                                os.write(toUtf8Bytes("]"));
                                                ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
                                                // bao2 starts empty, so the name gets no leading
                                                // comma here; the comma is added once, when the
                                                // finished "name":[...] pair is appended to bao.
                                                appendString(bao2, "\"" + fieldname + "\"" + ":", true);
                                                appendBytes(bao2, os.toByteArray(), false);
                                                appendBytes(bao, bao2.toByteArray(), true);
                                            }
                                        } catch (Exception e) {
                                            ReflectionUtil.logError("Error: " + e.toString());
                                            throw e;
                                        }
                                    } else {
                                        ReflectionUtil.logDebug("There is no getter method for property:  {0}. => skip this property".replace("{0}", fieldname));
                                    }
                                } else {
                                    // Besides nested classes, this branch also handles boolean
                                    // fields and any type not matched above. An enum is written as
                                    // its quoted name, a char as a one-letter string, a float, short
                                    // or byte as its decimal text, and any other value recursively.
                                    ReflectionUtil.logInfo("Custom class Field: " + fieldname + " Type: " + fieldTypeName);
                                    final Method getter = ReflectionUtil.findAccessor(fields[index].getDeclaringClass(), fieldname, AccessorType.get);
                                    if (getter != null) {
                                        // Unlike the other branches, a failing getter here is not
                                        // logged and goes straight to the outer handler. For a
                                        // boolean field the getter must start with get, not is.
                                        // Its Boolean value matches none of the listed cases and
                                        // goes through toJsonString, whose Boolean case writes
                                        // true or false, giving "flag":true. A nested object also
                                        // goes through toJsonString and is embedded as a full JSON
                                        // object.
                                        final Object value = getter.invoke(obj);
                                        // A null object is written as JSON null.
                                        appendString(bao, "\"" + fieldname + "\":" + (value == null ? "null"
                                                : value instanceof Enum ? "\"" + ((Enum<?>) value).name() + "\""
                                                : value instanceof Character ? "\"" + escapeJsonString(value.toString()) + "\""
                                                : value instanceof Number ? value.toString() : toJsonString(value)), true);
                                    } else {
                                        ReflectionUtil.logDebug("There is no getter method for property:  {0}. => skip this property".replace("{0}", fieldname));
                                    }
                                }
                            }
                        }
                    }

                    // The closing brace is added after the loop, so an object whose fields all
                    // lack getters is written as {}.
                    bao.write(toUtf8Bytes("}"));
                    aByteArrayOutputStream.write(bao.toByteArray());
                    aByteArrayOutputStream.flush();

                } else {
                    // Reached only when the class and all its superclasses declare no fields at
                    // all.
                    ReflectionUtil.logInfo("Class " + clazz.getName() + " is empty");
                    aByteArrayOutputStream.write(toUtf8Bytes("{}"));
                    aByteArrayOutputStream.flush();
                }
            }
        } catch (Exception e) {
            // Every exception inside the writing is wrapped in a new FmcInternalException. This
            // includes those already of that type from the helpers and those rethrown by the field
            // branches.
            throw new FmcInternalException(e);

        }
    }

    /**
     * A null object yields an empty array, since writeObject writes nothing for null.
     */
    public static byte[] toBytes(Object aObj) throws FmcInternalException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        JsonSerializer.writeObject(aObj, baos);

        return baos.toByteArray();
    }

    private static String escapeJsonString(String aValue) {
        if (aValue == null) {
            return String.valueOf(aValue);
        }
        final StringBuilder sb = new StringBuilder(aValue.length() + 16);
        for (int i = 0; i < aValue.length(); i++) {
            final char ch = aValue.charAt(i);
            switch (ch) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                if (ch < 0x20) {
                    sb.append(String.format("\\u%04x", (int) ch));
                } else {
                    sb.append(ch);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The checked UnsupportedEncodingException is wrapped, so callers deal only with
     * FmcInternalException.
     */
    private static byte[] toUtf8Bytes(String aData) throws FmcInternalException {
        try {
            return aData.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new FmcInternalException(e);
        }
    }

    /**
     * Nested field values take this path, so their JSON is embedded as text inside the parent
     * object.
     */
    public static String toJsonString(Object aObj) throws FmcInternalException {
        try {
            return new String(toBytes(aObj), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new FmcInternalException(e);
        }
    }

}
