/*
 * Holds a connection result code, with an optional resolution PendingIntent, and moves both
 * through a parcel. isSuccess treats code 0 as success. equals and hashCode both use code and
 * resolution, so equal statuses hash alike. writeToParcel puts the code in field 1 and the
 * resolution in field 2, and CREATOR reads them back by the same ids.
 */
package app.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Objects;

/**
 * Outcome of connecting to a service: a status code, 0 for success, and for a failure the user can
 * resolve, the PendingIntent that starts the resolution.
 */
public final class ConnectionStatus extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionStatus> CREATOR = new Parcelable.Creator<ConnectionStatus>() {
        @Override
        public ConnectionStatus createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            // If the code field is missing, code stays 0, which isSuccess reports as success; a
            // missing resolution stays null.
            int code = 0;
            PendingIntent resolution = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1: code = SafeParcelReader.readInt(parcel, header); break;
                    case 2: resolution = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR); break;
                    default: SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new ConnectionStatus(code, resolution);
        }

        @Override
        public ConnectionStatus[] newArray(int size) {
            return new ConnectionStatus[size];
        }
    };

    final int code;
    @Nullable
    final PendingIntent resolution;

    public ConnectionStatus(int code, @Nullable PendingIntent resolution) {
        this.code = code;
        this.resolution = resolution;
    }

    /**
     * Only 0 counts as success; any other code, such as 1, is a failure whether or not a
     * resolution is present.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(other instanceof ConnectionStatus)) {
            return false;
        }
        ConnectionStatus status = (ConnectionStatus) other;
        return code == status.code && EqualityUtil.equal(resolution, status.resolution);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null resolution and combines the same two fields that equals
        // compares.
        return Objects.hash(code, resolution);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, code);
        // flags is passed on to the PendingIntent's own write. false leaves out the field when
        // resolution is null, so it reads back as null.
        SafeParcelWriter.writeParcelable(dest, 2, resolution, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
