/*
 * Writes long, int or object values under FieldKey keys; each call returns a ValueWriter, so
 * writes can be chained.
 */
package app.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueWriter {
    @NonNull
    ValueWriter writeLong(@NonNull FieldKey state, long value) throws IOException;

    @NonNull
    ValueWriter writeInt(@NonNull FieldKey state, int value) throws IOException;

    @NonNull
    ValueWriter writeObject(@NonNull FieldKey state, @Nullable Object value) throws IOException;
}
