package app.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads a RetryPolicy back from the fields its writeToParcel writes.
 */
public final class RetryPolicyCreator implements Parcelable.Creator<RetryPolicy> {

    @Override
    public RetryPolicy createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int code = 0;
        boolean enabled = false;
        boolean locked = false;
        int timeout = 0;
        int retryCount = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1: code = ParcelReader.readInt(parcel, header); break;
                case 2: enabled = ParcelReader.readBoolean(parcel, header); break;
                case 3: locked = ParcelReader.readBoolean(parcel, header); break;
                case 4: timeout = ParcelReader.readInt(parcel, header); break;
                case 5: retryCount = ParcelReader.readInt(parcel, header); break;
                default: ParcelReader.skipUnknownField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new RetryPolicy(code, enabled, locked, timeout, retryCount);
    }

    @Override
    public RetryPolicy[] newArray(int size) {
        return new RetryPolicy[size];
    }
}
