/*
 * Wraps an optional Bundle so it can travel in a parcel as field 1. CREATOR reads it back and
 * skips any other field ids, and a missing field leaves the bundle null.
 */
package app.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * What the broker tells a client about its new connection, along with the post-init reply.
 */
public final class ConnectionInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            Bundle bundle = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                // Only id 1 is known here, so a single test takes the place of a switch.
                if (SafeParcelReader.getFieldId(header) == 1) {
                    bundle = SafeParcelReader.createBundle(parcel, header);
                } else {
                    SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            // Fails the read unless the fields ended exactly at end.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ConnectionInfo(bundle);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

    /**
     * Null when the sender had none. Because writeToParcel passes false, a null bundle writes no
     * field and reads back as null.
     */
    @Nullable
    public final Bundle bundle;

    ConnectionInfo(@Nullable Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBundle(dest, 1, bundle, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
