/*
 * Iterates over the characters of a StringValue's string, returning each one as a new
 * one-character StringValue. The length is re-read on every call, and only next advances the
 * index.
 */
package app.common;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class CharIterator implements Iterator {

    CharIterator(StringValue string) {
        index = 0;
        source = string;
    }

    public final boolean hasNext() {
        return index < StringValue.getValue(source).length();
    }

    public final Object next() {
        if (index >= StringValue.getValue(source).length()) {
            throw new NoSuchElementException();
        } else {
            return new StringValue(String.valueOf(StringValue.getValue(source).charAt(index++)));
        }
    }

    final StringValue source;
    private int index;
}
