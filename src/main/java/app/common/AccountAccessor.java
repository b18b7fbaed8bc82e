package app.common;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

/**
 * Binder interface through which a client hands over the account a request acts for.
 */
public interface AccountAccessor extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";

    Account getAccount() throws RemoteException;

    final class Stub {

        /** The local accessor when the binder is in this process, else a proxy to it. */
        @Nullable
        public static AccountAccessor asInterface(@Nullable IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof AccountAccessor ? (AccountAccessor) local : new Proxy(binder);
        }
    }

    final class Proxy extends BinderProxy implements AccountAccessor {
        Proxy(IBinder binder) {
            super(binder, DESCRIPTOR);
        }

        @Override
        public Account getAccount() throws RemoteException {
            Parcel reply = transactForReply(2, obtainRequestParcel());
            try {
                return ParcelUtils.readParcelable(reply, Account.CREATOR);
            } finally {
                reply.recycle();
            }
        }
    }
}
