/*
 * Carries a feature's name and version through a parcel. writeToParcel writes the name as field 1
 * and the version as field 2 inside an object header, and CREATOR reads them back by the same ids
 * and skips any others, so both sides must keep the ids in step.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A named, versioned API feature that a service request requires or can use.
 */
public final class ApiFeature extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ApiFeature> CREATOR = new Parcelable.Creator<ApiFeature>() {
        @Override
        public ApiFeature createFromParcel(Parcel parcel) {
            // end marks where this object's fields stop; the loop reads headers only while the
            // position is before it.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String name = null;
            // An omitted version reads as 0, and an omitted name as null.
            long version = 0;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1: name = SafeParcelReader.createString(parcel, header); break;
                    case 2: version = SafeParcelReader.readLong(parcel, header); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Throws unless the last field ended exactly at end, so a length that runs past the
            // object is caught here.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ApiFeature(name, version);
        }

        @Override
        public ApiFeature[] newArray(int size) {
            return new ApiFeature[size];
        }
    };

    final String name;
    final long version;

    ApiFeature(String name, long version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        // With the last argument false, a null name writes no field, and the reader then leaves
        // name null.
        SafeParcelWriter.writeString(dest, 1, name, false);
        SafeParcelWriter.writeLong(dest, 2, version);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
