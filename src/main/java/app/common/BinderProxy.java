/*
 * Client side of a Binder interface. A subclass gets a parcel from obtainRequestParcel that
 * already carries the interface token, writes its arguments, and passes it with a transaction code
 * to one of three transact helpers. Every helper recycles the request parcel, so callers must not
 * touch it afterwards. transactAndRead discards the reply once any remote exception has been
 * rethrown, transactForReply hands the reply to the caller, and transactOneway sends without
 * waiting.
 */
package app.common;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

	private final IBinder binder;
	private final String descriptor;

	protected BinderProxy(IBinder binder, String interfaceDescriptor) {
		this.binder = binder;
		this.descriptor = interfaceDescriptor;
	}

	@Override
	public final IBinder asBinder() {
		return binder;
	}

	protected final Parcel obtainRequestParcel() {
		Parcel parcel = Parcel.obtain();
		// The token is written first so that the receiving stub can check which interface the
		// request targets before it reads any arguments.
		parcel.writeInterfaceToken(this.descriptor);
		return parcel;
	}

	protected final void transactAndRead(int what, Parcel requestParcel) throws RemoteException {
		Parcel replyParcel = Parcel.obtain();
		try {
			binder.transact(what, requestParcel, replyParcel, 0);
			// readException rethrows an exception that the remote side wrote into the reply, so a
			// remote failure surfaces here as a thrown exception.
			replyParcel.readException();
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			requestParcel.recycle();
			replyParcel.recycle();
		}
	}

	/**
	 * Like transactAndRead, but the reply is handed back for the caller to read and recycle.
	 */
	protected final Parcel transactForReply(int what, Parcel requestParcel) throws RemoteException {
		Parcel replyParcel = Parcel.obtain();
		try {
			binder.transact(what, requestParcel, replyParcel, 0);
			replyParcel.readException();
			return replyParcel;
		} catch (RemoteException | RuntimeException e) {
			// On failure the reply is recycled here; on success it is returned, and the caller
			// owns it and must recycle it.
			replyParcel.recycle();
			throw e;
		} finally {
			requestParcel.recycle();
		}
	}

	protected final void transactOneway(int what, Parcel requestParcel) throws RemoteException {
		try {
			// FLAG_ONEWAY does not wait for the remote call, so there is no reply parcel and no
			// remote exception to read.
			binder.transact(what, requestParcel, null, IBinder.FLAG_ONEWAY);
		} finally {
			requestParcel.recycle();
		}
	}
}
