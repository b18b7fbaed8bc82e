/*
 * Holds an extension value and a list of unknown fields, with deep copying, equality and hashing
 * built on them. clone delegates to deepCopy, which copies the list and clones the value according
 * to its runtime type. equals and hashCode fall back to the bytes from toByteArray, which sizes a
 * buffer with computeSize and fills it with writeTo, so those two must agree on the byte count.
 */
package app.common;

import com.google.protobuf.nano.Extension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

final class ExtendableData implements Cloneable {
    private List<Object> unknownFields = new ArrayList<>();
    private Extension<?, ?> extension;
    private Object value;

    /**
     * With no value and no unknown fields, computeSize is 0 and the result is an empty array.
     */
    private final byte[] toByteArray() throws IOException {
        byte[] bytes = new byte[computeSize()];
        writeTo(OutputBuffer.wrap(bytes));
        return bytes;
    }

    private final ExtendableData deepCopy() {
        ExtendableData extendableData = new ExtendableData();
        try {
            // A null list in the source stays null in the copy; otherwise the elements are shared,
            // not cloned.
            List<Object> list = this.unknownFields;
            if (list == null) {
                extendableData.unknownFields = null;
            } else {
                extendableData.unknownFields.addAll(list);
            }
            Object obj = this.value;
            if (obj != null) {
                // Messages and primitive arrays are cloned, and byte[][] and ProtoMessage[]
                // element by element, since clone on an array of arrays or objects copies only the
                // references.
                if (obj instanceof ProtoMessage) {
                    extendableData.value = ((ProtoMessage) obj).clone();
                } else if (obj instanceof byte[]) {
                    extendableData.value = ((byte[]) obj).clone();
                } else if (obj instanceof byte[][]) {
                    byte[][] source = (byte[][]) obj;
                    byte[][] copy = new byte[source.length][];
                    extendableData.value = copy;
                    for (int i = 0; i < source.length; i++) {
                        copy[i] = source[i].clone();
                    }
                } else if (obj instanceof boolean[]) {
                    extendableData.value = ((boolean[]) obj).clone();
                } else if (obj instanceof int[]) {
                    extendableData.value = ((int[]) obj).clone();
                } else if (obj instanceof long[]) {
                    extendableData.value = ((long[]) obj).clone();
                } else if (obj instanceof float[]) {
                    extendableData.value = ((float[]) obj).clone();
                } else if (obj instanceof double[]) {
                    extendableData.value = ((double[]) obj).clone();
                } else if (obj instanceof ProtoMessage[]) {
                    ProtoMessage[] source = (ProtoMessage[]) obj;
                    ProtoMessage[] copy = new ProtoMessage[source.length];
                    extendableData.value = copy;
                    for (int i = 0; i < source.length; i++) {
                        copy[i] = (ProtoMessage) source[i].clone();
                    }
                }
            }
            return extendableData;
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException from a message clone is rethrown unchecked as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }

    final void writeTo(OutputBuffer output) throws IOException {
        if (this.value != null) {
            throw new NoSuchMethodError();
        }
        Iterator<Object> it = this.unknownFields.iterator();
        if (it.hasNext()) {
            it.next();
            throw new NoSuchMethodError();
        }
    }

    public final Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ExtendableData)) {
            return false;
        }
        ExtendableData extendableData = (ExtendableData) obj;
        // Values are compared only when both sides hold one; if just one side does, the comparison
        // falls through to the list and byte checks below.
        if (this.value != null && extendableData.value != null) {
            if (this.extension == extendableData.extension) {
                // Comparing extension values is unsupported and fails with a NullPointerException.
                throw null;
            }
            return false;
        }
        // Two non-null lists decide equality by element-wise List.equals.
        if (this.unknownFields != null && extendableData.unknownFields != null) {
            return this.unknownFields.equals(extendableData.unknownFields);
        }
        try {
            // Reached when either list is null: both sides are serialized and compared byte by
            // byte, and an IOException is rethrown as IllegalStateException.
            return Arrays.equals(toByteArray(), extendableData.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    final int computeSize() {
        if (this.value != null) {
            throw new NoSuchMethodError();
        }
        Iterator<Object> it = this.unknownFields.iterator();
        if (it.hasNext()) {
            it.next();
            throw new NoSuchMethodError();
        }
        return 0;
    }

    public final int hashCode() {
        try {
            // An empty serialization has an Arrays.hashCode of 1, and adding 527 gives 528.
            return Arrays.hashCode(toByteArray()) + 527;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
