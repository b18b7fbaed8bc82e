package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class StringListCreator implements Parcelable.Creator<StringListEntity> {
    public final StringListEntity createFromParcel(Parcel parcel) {
        // The returned end position bounds the field loop.
        int end = ParcelReader.validateObjectHeader(parcel);
        String string = null;
        ArrayList<String> strings = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            int fieldId = ParcelReader.getFieldId(header);
            // Field 1 holds the string list and field 2 the string. Other fields are skipped, and
            // absent ones stay null.
            if (fieldId == 1) {
                strings = ParcelReader.createStringList(parcel, header);
            } else if (fieldId != 2) {
                ParcelReader.skipUnknownField(parcel, header);
            } else {
                string = ParcelReader.createString(parcel, header);
            }
        }
        // Fails unless reading stopped exactly at the end position.
        ParcelReader.ensureAtEnd(parcel, end);
        return new StringListEntity(strings, string);
    }

    public final StringListEntity[] newArray(int size) {
        return new StringListEntity[size];
    }
}
