/*
 * Parcelable request carrying a client's package, session, account, scopes, extras, required and
 * optional features, and auth options. The constructor replaces null arrays and null extras with
 * empty ones, so readers can skip null checks on those. It also reads the binder argument
 * differently depending on the version code. Writing is handed to ServiceRequestCreator.write, and
 * CREATOR rebuilds instances from a Parcel. Most fields are package-private and not final, so code
 * in this package can read and change them.
 */
package app.common;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class ServiceRequest extends AbstractSafeParcelable {

    /**
     * Shared zero-length arrays that take the place of null scopes and null feature lists.
     */
    static final Scope[] EMPTY_SCOPES = new Scope[0];
    static final ApiFeature[] EMPTY_FEATURES = new ApiFeature[0];

    /**
     * Version code of the service request.
     */
    final int versionCode;

    final int minApkVersion;

    int sessionId;
    /**
     * name of the package
     */
    String packageName;
    /**
     * Account for the request.
     */
    @Nullable
    Account account;
    /**
     * Binder reference passed from a client.
     */
    @Nullable
    IBinder callbackBinder;
    Scope[] scopes;
    Bundle extras;
    ApiFeature[] requiredFeatures;
    ApiFeature[] optionalFeatures;
    boolean notifyAuthFailure;
    int authApiVersion;
    boolean defaultAccount;

    @Nullable
    private String attributionTag;

    ServiceRequest(int versionCode, int minApkVersion, int sessionId, String packageName,
                   @Nullable IBinder callbackBinder, Scope[] scopes, Bundle extras, @Nullable Account account, ApiFeature[] requiredFeatures,
                   ApiFeature[] optionalFeatures, boolean notifyAuthFailure, int authApiVersion, boolean defaultAccount, @Nullable String attributionTag) {
        if (scopes == null) {
            scopes = EMPTY_SCOPES;
        }

        if (extras == null) {
            extras = new Bundle();
        }

        if (requiredFeatures == null) {
            requiredFeatures = EMPTY_FEATURES;
        }

        if (optionalFeatures == null) {
            optionalFeatures = EMPTY_FEATURES;
        }

        this.versionCode = versionCode;
        this.minApkVersion = minApkVersion;
        this.sessionId = sessionId;
        // An equal name is replaced by the string literal itself, so the stored reference is that
        // literal. Any other name, null included, is kept as passed.
        if ("com.google.android.gms".equals(packageName)) {
            this.packageName = "com.google.android.gms";
        } else {
            this.packageName = packageName;
        }

        // Older versions carry the account accessor binder instead of the account itself
        if (versionCode < 2) {
            // Below version 2 the binder is read as an account accessor and resolved to an account
            // here. callbackBinder stays null and the account argument is ignored; a null binder
            // gives a null account.
            this.account = callbackBinder != null ? AccountAccessorHelper.getAccount(AccountAccessor.Stub.asInterface(callbackBinder)) : null;
        } else {
            // From version 2 on, the binder and account are kept as given, and either may be null.
            this.callbackBinder = callbackBinder;
            this.account = account;
        }

        this.scopes = scopes;
        this.extras = extras;
        this.requiredFeatures = requiredFeatures;
        this.optionalFeatures = optionalFeatures;
        this.notifyAuthFailure = notifyAuthFailure;
        this.authApiVersion = authApiVersion;
        this.defaultAccount = defaultAccount;
        this.attributionTag = attributionTag;
    }

    @Nullable
    public final String getAttributionTag() {
        return this.attributionTag;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        // All field writing is done in ServiceRequestCreator.write.
        ServiceRequestCreator.write(this, parcel, flags);
    }


    @NonNull
    public static final Parcelable.Creator<ServiceRequest> CREATOR = new ServiceRequestCreator();
}
