package app.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a VersionedPayload back: the version (field 1) and its payload (field 2).
 */
public final class ParcelCreator implements Parcelable.Creator<VersionedPayload> {

    @Override
    public VersionedPayload createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int version = 0;
        ParcelPayload payload = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1: version = ParcelReader.readInt(parcel, header); break;
                case 2: payload = ParcelReader.createParcelable(parcel, header, StringListEntity.CREATOR); break;
                default: ParcelReader.skipUnknownField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new VersionedPayload(version, payload);
    }

    @Override
    public VersionedPayload[] newArray(int size) {
        return new VersionedPayload[size];
    }
}
