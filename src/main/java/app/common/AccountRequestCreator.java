/*
 * Rebuilds an AccountRequest from a safe-parcel object. It reads tagged fields until the object's
 * end, fills each known field by its id and skips the rest, then checks that the parcel stands
 * exactly at the end before constructing the request.
 */
package app.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads an AccountRequest back from the fields its writeToParcel writes.
 */
public final class AccountRequestCreator implements Parcelable.Creator<AccountRequest> {

    @Override
    public AccountRequest createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Defaults stand for any field the parcel omits: version 0, a null binder and status, and
        // both flags false.
        int versionCode = 0;
        IBinder binder = null;
        ConnectionStatus result = null;
        boolean useDefaultAccount = false;
        boolean clientRequestedAccount = false;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: versionCode = SafeParcelReader.readInt(parcel, header); break;
                case 2: binder = SafeParcelReader.readIBinder(parcel, header); break;
                case 3: result = SafeParcelReader.createParcelable(parcel, header, ConnectionStatus.CREATOR); break;
                case 4: useDefaultAccount = SafeParcelReader.readBoolean(parcel, header); break;
                case 5: clientRequestedAccount = SafeParcelReader.readBoolean(parcel, header); break;
                // Unknown ids are skipped rather than rejected, so a parcel with extra fields
                // still reads.
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Fails the read unless the fields ended exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new AccountRequest(versionCode, binder, result, useDefaultAccount, clientRequestedAccount);
    }

    @Override
    public AccountRequest[] newArray(int size) {
        return new AccountRequest[size];
    }
}
