package app.common;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Writes a ServiceRequest field by field, and reads it back the same way.
 */
public final class ServiceRequestCreator implements Parcelable.Creator<ServiceRequest> {

    static void write(ServiceRequest request, Parcel parcel, int flags) {
        int start = ParcelWriter.beginHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, request.versionCode);
        ParcelWriter.writeInt(parcel, 2, request.minApkVersion);
        ParcelWriter.writeInt(parcel, 3, request.sessionId);
        ParcelWriter.writeString(parcel, 4, request.packageName, false);
        ParcelWriter.writeBinder(parcel, 5, request.callbackBinder, false);
        ParcelWriter.writeTypedArray(parcel, 6, request.scopes, flags, false);
        ParcelWriter.writeBundle(parcel, 7, request.extras, false);
        ParcelWriter.writeParcelable(parcel, 8, request.account, flags, false);
        ParcelWriter.writeTypedArray(parcel, 10, request.requiredFeatures, flags, false);
        ParcelWriter.writeTypedArray(parcel, 11, request.optionalFeatures, flags, false);
        ParcelWriter.writeBoolean(parcel, 12, request.notifyAuthFailure);
        ParcelWriter.writeInt(parcel, 13, request.authApiVersion);
        ParcelWriter.writeBoolean(parcel, 14, request.defaultAccount);
        ParcelWriter.writeString(parcel, 15, request.getAttributionTag(), false);
        ParcelWriter.finishHeader(parcel, start);
    }

    @Override
    public ServiceRequest createFromParcel(Parcel parcel) {
        int end = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        int minApkVersion = 0;
        int sessionId = 0;
        String packageName = null;
        IBinder callbackBinder = null;
        Scope[] scopes = null;
        Bundle extras = null;
        Account account = null;
        ApiFeature[] requiredFeatures = null;
        ApiFeature[] optionalFeatures = null;
        boolean notifyAuthFailure = false;
        int authApiVersion = 0;
        boolean defaultAccount = false;
        String attributionTag = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1: versionCode = ParcelReader.readInt(parcel, header); break;
                case 2: minApkVersion = ParcelReader.readInt(parcel, header); break;
                case 3: sessionId = ParcelReader.readInt(parcel, header); break;
                case 4: packageName = ParcelReader.createString(parcel, header); break;
                case 5: callbackBinder = ParcelReader.readBinder(parcel, header); break;
                case 6: scopes = ParcelReader.createTypedArray(parcel, header, Scope.CREATOR); break;
                case 7: extras = ParcelReader.createBundle(parcel, header); break;
                case 8: account = ParcelReader.createParcelable(parcel, header, Account.CREATOR); break;
                case 10: requiredFeatures = ParcelReader.createTypedArray(parcel, header, ApiFeature.CREATOR); break;
                case 11: optionalFeatures = ParcelReader.createTypedArray(parcel, header, ApiFeature.CREATOR); break;
                case 12: notifyAuthFailure = ParcelReader.readBoolean(parcel, header); break;
                case 13: authApiVersion = ParcelReader.readInt(parcel, header); break;
                case 14: defaultAccount = ParcelReader.readBoolean(parcel, header); break;
                case 15: attributionTag = ParcelReader.createString(parcel, header); break;
                default: ParcelReader.skipUnknownField(parcel, header);
            }
        }
        ParcelReader.ensureAtEnd(parcel, end);
        return new ServiceRequest(versionCode, minApkVersion, sessionId, packageName, callbackBinder, scopes, extras,
                account, requiredFeatures, optionalFeatures, notifyAuthFailure, authApiVersion, defaultAccount, attributionTag);
    }

    @Override
    public ServiceRequest[] newArray(int size) {
        return new ServiceRequest[size];
    }
}
