/*
 * Serializes a ServiceRequest as a safe-parcel object. write opens a header, writes each field
 * under a fixed id and closes the header so its length is filled in. createFromParcel walks the
 * same ids up to the recorded end and passes the locals to the ServiceRequest constructor. The ids
 * are the contract between the two methods and with whatever reads the parcel on the other side.
 * Changing an id in one method but not the other puts a value in the wrong field or drops it.
 * Neither method writes or reads id 9.
 */
package app.common;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Writes a ServiceRequest field by field, and reads it back the same way.
 */
public final class ServiceRequestCreator implements Parcelable.Creator<ServiceRequest> {

    static void write(ServiceRequest request, Parcel parcel, int flags) {
        // start marks the header placeholder, which finishObjectHeader needs so it can write the
        // length once all fields are written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, request.versionCode);
        SafeParcelWriter.writeInt(parcel, 2, request.minApkVersion);
        SafeParcelWriter.writeInt(parcel, 3, request.sessionId);
        // With false, a null value writes nothing under its id, so the reader's local keeps its
        // null default.
        SafeParcelWriter.writeString(parcel, 4, request.packageName, false);
        SafeParcelWriter.writeIBinder(parcel, 5, request.callbackBinder, false);
        // flags are handed on to the writeToParcel of each array element and of the account.
        SafeParcelWriter.writeTypedArray(parcel, 6, request.scopes, flags, false);
        SafeParcelWriter.writeBundle(parcel, 7, request.extras, false);
        SafeParcelWriter.writeParcelable(parcel, 8, request.account, flags, false);
        SafeParcelWriter.writeTypedArray(parcel, 10, request.requiredFeatures, flags, false);
        SafeParcelWriter.writeTypedArray(parcel, 11, request.optionalFeatures, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 12, request.notifyAuthFailure);
        SafeParcelWriter.writeInt(parcel, 13, request.authApiVersion);
        SafeParcelWriter.writeBoolean(parcel, 14, request.defaultAccount);
        SafeParcelWriter.writeString(parcel, 15, request.getAttributionTag(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    @Override
    public ServiceRequest createFromParcel(Parcel parcel) {
        // end is the absolute position where this object's fields stop, taken from the length in
        // the header.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each local starts at the value a missing field leaves: 0, false or null.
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
            int header = SafeParcelReader.readHeader(parcel);
            // The ids match write one for one; id 9 has no case and falls to default like any
            // other unknown id.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1: versionCode = SafeParcelReader.readInt(parcel, header); break;
                case 2: minApkVersion = SafeParcelReader.readInt(parcel, header); break;
                case 3: sessionId = SafeParcelReader.readInt(parcel, header); break;
                case 4: packageName = SafeParcelReader.createString(parcel, header); break;
                case 5: callbackBinder = SafeParcelReader.readIBinder(parcel, header); break;
                // Typed arrays and the account are rebuilt through each element type's CREATOR,
                // which must read what that type's writeToParcel wrote.
                case 6: scopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR); break;
                case 7: extras = SafeParcelReader.createBundle(parcel, header); break;
                case 8: account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR); break;
                case 10: requiredFeatures = SafeParcelReader.createTypedArray(parcel, header, ApiFeature.CREATOR); break;
                case 11: optionalFeatures = SafeParcelReader.createTypedArray(parcel, header, ApiFeature.CREATOR); break;
                case 12: notifyAuthFailure = SafeParcelReader.readBoolean(parcel, header); break;
                case 13: authApiVersion = SafeParcelReader.readInt(parcel, header); break;
                case 14: defaultAccount = SafeParcelReader.readBoolean(parcel, header); break;
                case 15: attributionTag = SafeParcelReader.createString(parcel, header); break;
                default: SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // The loop can only leave with the position at or past end, so this fails when the last
        // field overran the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // The arguments follow id order, and the constructor must take them in that order.
        // Neighbours share types, such as the three leading ints, so a swap would still compile.
        return new ServiceRequest(versionCode, minApkVersion, sessionId, packageName, callbackBinder, scopes, extras,
                account, requiredFeatures, optionalFeatures, notifyAuthFailure, authApiVersion, defaultAccount, attributionTag);
    }

    @Override
    public ServiceRequest[] newArray(int size) {
        return new ServiceRequest[size];
    }
}
