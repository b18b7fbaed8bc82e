package app.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an AccountRequest back from the fields its writeToParcel writes.
 */
public final class AccountRequestCreator implements Parcelable.Creator<AccountRequest> {

    @Override
    public AccountRequest createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        IBinder binder = null;
        ConnectionStatus result = null;
        boolean useDefaultAccount = false;
        boolean clientRequestedAccount = false;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1: versionCode = ParcelReader.readInt(parcel, header); break;
                case 2: binder = ParcelReader.readBinder(parcel, header); break;
                case 3: result = ParcelReader.createParcelable(parcel, header, ConnectionStatus.CREATOR); break;
                case 4: useDefaultAccount = ParcelReader.readBoolean(parcel, header); break;
                case 5: clientRequestedAccount = ParcelReader.readBoolean(parcel, header); break;
                default: ParcelReader.skipUnknownField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new AccountRequest(versionCode, binder, result, useDefaultAccount, clientRequestedAccount);
    }

    @Override
    public AccountRequest[] newArray(int size) {
        return new AccountRequest[size];
    }
}
