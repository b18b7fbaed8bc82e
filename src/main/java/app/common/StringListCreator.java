/*
 * Rebuilds a StringListEntity from a safe-parcel encoding. Field 1 is a string list and field 2 a
 * single string; any other field is skipped, so extra fields do not stop the read.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class StringListCreator implements Parcelable.Creator<StringListEntity> {
    public final StringListEntity createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String string = null;
        ArrayList<String> strings = null;
        // Fields may arrive in any order, and one that never appears stays null; if a field
        // appears twice, the later value wins.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                strings = SafeParcelReader.createStringList(parcel, header);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                string = SafeParcelReader.createString(parcel, header);
            }
        }
        // Throws if reading did not stop exactly at the object's declared end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringListEntity(strings, string);
    }

    public final StringListEntity[] newArray(int size) {
        return new StringListEntity[size];
    }
}
