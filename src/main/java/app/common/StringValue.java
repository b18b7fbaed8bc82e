/*
 * Wraps a Java string as a script value: truthy when non-empty, compared and hashed by its text,
 * printed as itself, and iterated one character at a time.
 */
package app.common;

import java.util.Iterator;

/**
 * A script string; iterating it gives its characters.
 */
public final class StringValue implements CachedValue {
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    static String getValue(StringValue string) {
        return string.value;
    }

    @Override
    public Iterator iterator() {
        return new CharIterator(this);
    }

    @Override
    public String getClassName() {
        return "[object String]";
    }

    @Override
    public Boolean toBoolean() {
        // Only the empty string is false; " " is true, even though its toNumber gives 0.
        return !value.isEmpty();
    }

    @Override
    public Double toNumber() {
        // Blank or whitespace-only text counts as 0. Otherwise the trimmed text is parsed: " 12.5
        // " gives 12.5 and "12px" gives NaN.
        if (value.trim().isEmpty()) {
            return 0.0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof StringValue && value.equals(((StringValue) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
