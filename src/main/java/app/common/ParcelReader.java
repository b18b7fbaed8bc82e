package app.common;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * Reads what ParcelWriter writes. A creator reads the object header, then loops over the fields
 * up to its end, reading the ids it knows and skipping the rest. An empty field reads as null.
 */
public final class ParcelReader {

    private ParcelReader() {
    }

    /** Reads one value of a variable-size field; the parcel then moves on by the field's size. */
    private interface ValueReader<T> {
        T read(Parcel parcel);
    }

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    /** Sizes too large for the header's upper half follow it as an int. */
    public static int readSize(Parcel parcel, int header) {
        return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : parcel.readInt();
    }

    /** Reads the object header and returns the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (getFieldId(header) != ParcelWriter.OBJECT_HEADER) {
            throw new BadParcelableException("Expected object header. Got 0x" + Integer.toHexString(header));
        }
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new BadParcelableException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Overread allowed size end=" + end);
        }
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        int size = readSize(parcel, header);
        if (size != expected) {
            throw new BadParcelableException("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")");
        }
    }

    public static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    public static boolean readBoolean(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt() != 0;
    }

    public static long readLong(Parcel parcel, int header) {
        checkSize(parcel, header, 8);
        return parcel.readLong();
    }

    @Nullable
    private static <T> T readVariable(Parcel parcel, int header, ValueReader<T> reader) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = reader.read(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    @Nullable
    public static String createString(Parcel parcel, int header) {
        return readVariable(parcel, header, Parcel::readString);
    }

    @Nullable
    public static ArrayList<String> createStringList(Parcel parcel, int header) {
        return readVariable(parcel, header, Parcel::createStringArrayList);
    }

    @Nullable
    public static IBinder readBinder(Parcel parcel, int header) {
        return readVariable(parcel, header, Parcel::readStrongBinder);
    }

    @Nullable
    public static Bundle createBundle(Parcel parcel, int header) {
        return readVariable(parcel, header, Parcel::readBundle);
    }

    @Nullable
    public static <T extends Parcelable> T createParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readVariable(parcel, header, creator::createFromParcel);
    }

    @Nullable
    public static <T> T[] createTypedArray(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        return readVariable(parcel, header, p -> p.createTypedArray(creator));
    }
}
