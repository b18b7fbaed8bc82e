/*
 * Rebuilds a RetryPolicy from a safe-parcel object. The header gives the end position, each field
 * header is then sent by its id to one of five locals, and the constructor runs once the loop
 * reaches end. A field missing from the parcel leaves its local at 0 or false.
 */
package app.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads a RetryPolicy back from the fields its writeToParcel writes.
 */
public final class RetryPolicyCreator implements Parcelable.Creator<RetryPolicy> {

    @Override
    public RetryPolicy createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int code = 0;
        boolean enabled = false;
        boolean locked = false;
        int timeout = 0;
        int retryCount = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: code = SafeParcelReader.readInt(parcel, header); break;
                case 2: enabled = SafeParcelReader.readBoolean(parcel, header); break;
                case 3: locked = SafeParcelReader.readBoolean(parcel, header); break;
                case 4: timeout = SafeParcelReader.readInt(parcel, header); break;
                case 5: retryCount = SafeParcelReader.readInt(parcel, header); break;
                // Unknown ids are skipped, so a parcel that carries extra fields still reads.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // The loop stops at or past end, so this call fails only when a field ran past it.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RetryPolicy(code, enabled, locked, timeout, retryCount);
    }

    @Override
    public RetryPolicy[] newArray(int size) {
        return new RetryPolicy[size];
    }
}
