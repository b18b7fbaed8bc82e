/*
 * Immutable parcelable request that carries a version code, an optional client binder, a
 * connection status and two account-choice flags. writeToParcel writes all five fields under field
 * ids 1 to 5 inside a SafeParcel object header, and CREATOR rebuilds instances from a Parcel. The
 * binder is turned into an AccountAccessor on demand. Equality looks only at the status and that
 * accessor.
 */
package app.common;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class AccountRequest extends AbstractSafeParcelable {

    /**
     * Android finds this public static field by its name when it rebuilds instances from a Parcel.
     */
    public static final Parcelable.Creator<AccountRequest> CREATOR = new AccountRequestCreator();

    /** Version code of the request. */
    final int versionCode;

    /** Binder reference passed from a client. */
    @Nullable final IBinder binder;

    private final ConnectionStatus result;

    private final boolean useDefaultAccount;

    private final boolean clientRequestedAccount;

    AccountRequest(int versionCode,
                            @Nullable IBinder binder,
                            ConnectionStatus result,
                            boolean useDefaultAccount,
                            boolean clientRequestedAccount) {
        this.versionCode = versionCode;
        this.binder = binder;
        this.result = result;
        this.useDefaultAccount = useDefaultAccount;
        this.clientRequestedAccount = clientRequestedAccount;
    }

    public final ConnectionStatus getResult() {
        return this.result;
    }

    @Nullable
    public final AccountAccessor getAccountAccessor() {
        // A request made without a client binder has no accessor, so callers must handle a null
        // result.
        if (binder == null) {
            return null;
        }
        // Each call builds the accessor again from the stored binder, so equals compares the two
        // accessors through EqualityUtil and not the binder fields directly.
        return AccountAccessor.Stub.asInterface(binder);
    }

    @Override
    public final boolean equals(@Nullable Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        if (!(other instanceof AccountRequest)) {
            return false;
        }

        AccountRequest rhs = (AccountRequest) other;
        // Only the status and the accessor are compared, so two requests that differ only in
        // versionCode or in the two boolean flags compare equal.
        return result.equals(rhs.result)
                && EqualityUtil.equal(getAccountAccessor(), rhs.getAccountAccessor());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The token from beginObjectHeader must be passed to finishObjectHeader so the object's
        // final size can be written. The ids 1 to 5 label each field inside that header.
        int sizeToken = SafeParcelWriter.beginObjectHeader(dest);

        SafeParcelWriter.writeInt(dest, 1, versionCode);
        SafeParcelWriter.writeIBinder(dest, 2, binder, false);
        SafeParcelWriter.writeParcelable(dest, 3, result, flags, false);
        SafeParcelWriter.writeBoolean(dest, 4, useDefaultAccount);
        SafeParcelWriter.writeBoolean(dest, 5, clientRequestedAccount);
        SafeParcelWriter.finishObjectHeader(dest, sizeToken);
    }
}
