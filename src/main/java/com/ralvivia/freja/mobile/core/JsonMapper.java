/*
 * Turns a stream, a byte array or a string of JSON into an object of the given class. The stream
 * and byte forms decode UTF-8 text and pass it to fromJson, which builds the bean through toBean.
 * toBean and toValue call each other for nested objects and lists, so whole object trees are built
 * by recursion.
 */
package com.ralvivia.freja.mobile.core;

import com.ralvivia.freja.mobile.core.ReflectionUtil.AccessorType;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads what JsonSerializer writes. A JSON member is bound to the declared field of the same name
 * through its setter taking the field's type ("set" plus the capitalized name); members without
 * such a field and setter are ignored. Lists take their element type from the setter's generic
 * parameter.
 */
public class JsonMapper {

    /**
     * The whole stream is read into memory in 1024-byte chunks until read returns -1, and only
     * then parsed.
     */
    public static <T> T readValue(InputStream stream, Class<T> clazz) throws FmcInternalException {
        try {
            ByteArrayOutputStream sink = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = stream.read(buffer)) > -1) {
                sink.write(buffer, 0, len);
            }
            return readValue(sink.toByteArray(), clazz);
        } catch (FmcInternalException e) {
            throw e;
        } catch (Exception e) {
            throw new FmcInternalException(e);
        }
    }

    public static <T> T readValue(byte[] data, Class<T> clazz) throws FmcInternalException {
        return fromJson(new String(data, StandardCharsets.UTF_8), clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) throws FmcInternalException {
        try {
            // Every failure is reported as FmcInternalException naming the class, including a
            // top-level JSON value that is not an object.
            return clazz.cast(toBean(new JSONObject(json), clazz));
        } catch (Exception e) {
            throw new FmcInternalException("Cannot read " + clazz.getSimpleName() + " from JSON.", e);
        }
    }

    private static Object toBean(JSONObject json, Class<?> clazz) throws Exception {
        // The class needs a no-argument constructor, which may be private because access is
        // forced.
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            Field field;
            try {
                // Only fields declared on the class itself are found, not inherited ones.
                field = clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                continue;
            }
            Method setter = ReflectionUtil.findAccessor(clazz, name, AccessorType.set, field.getType());
            if (setter != null) {
                // The setter's generic parameter type is passed so that a list knows its element
                // type.
                setter.invoke(bean, toValue(json.get(name), field.getType(), setter.getGenericParameterTypes()[0]));
            }
        }
        return bean;
    }

    private static Object toValue(Object value, Class<?> type, Type genericType) throws Exception {
        // JSON null becomes null, and invoking a setter with a primitive parameter on null throws.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any JSON value is accepted here through toString, so the number 5 gives "5".
            return value.toString();
        } else if (type == int.class) {
            // Numbers are narrowed, so 3.7 gives 3; a non-number value fails the cast.
            return ((Number) value).intValue();
        } else if (type == long.class) {
            return ((Number) value).longValue();
        } else if (type == boolean.class) {
            return value;
        } else if (type == List.class || type == ArrayList.class) {
            JSONArray array = (JSONArray) value;
            Type elementType = genericType instanceof ParameterizedType
                    ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object element = array.get(i);
                // Typed elements are converted one by one; an element type that is itself
                // parameterized fails the Class cast.
                list.add(elementType == Object.class ? element : toValue(element, (Class<?>) elementType, elementType));
            }
            return list;
        }
        // Any other type is read as a nested bean, so the value must be a JSON object.
        return toBean((JSONObject) value, type);
    }
}
