/*
 * Parcelable creator that reads a VersionedPayload written in SafeParcel form, field by field, up
 * to the object's end.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a VersionedPayload back: the version (field 1) and its payload (field 2).
 */
public final class ParcelCreator implements Parcelable.Creator<VersionedPayload> {

    @Override
    public VersionedPayload createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position where the object ends; the loop reads
        // fields until dataPosition reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field missing from the parcel leaves these defaults: version 0 and a null payload.
        int version = 0;
        ParcelPayload payload = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: version = SafeParcelReader.readInt(parcel, header); break;
                case 2: payload = SafeParcelReader.createParcelable(parcel, header, StringListEntity.CREATOR); break;
                // Unknown field ids are skipped by their length, so a parcel with extra fields
                // still reads.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new VersionedPayload(version, payload);
    }

    @Override
    public VersionedPayload[] newArray(int size) {
        return new VersionedPayload[size];
    }
}
