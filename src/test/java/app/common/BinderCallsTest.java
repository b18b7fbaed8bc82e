/*
 * Checks binder-based classes end to end inside one process. A value is written to a Parcel and
 * rebuilt through its CREATOR, then calls on the copy must reach the original, while local stub
 * binders record what each proxy sends. Callbacks that run through a Handler land only after the
 * main looper is idled. Every observation goes into the shared received list, and the assertions
 * check its order.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderCallsTest {

    private final List<Object> received = new ArrayList<>();

    /**
     * Rewinding to position 0 is needed before reading, since writing leaves the position at the
     * end; the parcel is recycled once the copy exists.
     */
    private static <T> T throughParcel(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void messageSentThroughMessengerWrapperArrives() throws RemoteException {
        // Records message.what on the main looper; nothing arrives until that looper is idled.
        Messenger target = new Messenger(new Handler(Looper.getMainLooper(), message -> received.add(message.what)));
        MessengerWrapper wrapper = throughParcel(new MessengerWrapper(target.getBinder()), MessengerWrapper.CREATOR);

        wrapper.send(Message.obtain(null, 42));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(42), received);
        // A wrapper rebuilt from the parcel equals a fresh one around the same binder.
        assertEquals(new MessengerWrapper(target.getBinder()), wrapper);
    }

    @Test
    public void resultSentToAParcelledReceiverReachesTheOriginal() {
        RemoteResultReceiver receiver = new RemoteResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                received.add(resultCode);
                received.add(resultData.getString("otp"));
            }
        };
        Bundle data = new Bundle();
        data.putString("otp", "123456");

        // send is called on the parcelled copy, yet onReceiveResult of the original runs, with
        // code 5 and the bundle's value.
        throughParcel(receiver, RemoteResultReceiver.CREATOR).send(5, data);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(5, "123456"), received);
    }

    @Test
    public void eventHandlerProxyCallsReachTheRemoteHandler() throws RemoteException {
        StubBinder remote = new StubBinder("com.google.android.gms.measurement.api.internal.IEventHandlerProxy") {
            @Override
            protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
                // Code 2 is answered like a version query: no exception, then 77. Any other code
                // is read as the event call, in the order the proxy must write it: two strings, a
                // Bundle, a long.
                if (code == 2) {
                    reply.writeNoException();
                    reply.writeInt(77);
                } else {
                    received.add(data.readString());
                    received.add(data.readString());
                    received.add(ParcelUtils.readParcelable(data, Bundle.CREATOR));
                    received.add(data.readLong());
                }
                return true;
            }
        };
        EventHandlerProxy proxy = new EventHandlerProxy(remote);

        assertEquals(77, proxy.getVersion());
        proxy.logEvent("app", "login", null, 1234L);

        assertEquals(List.of("app", "login"), received.subList(0, 2));
        // The null Bundle passed to logEvent comes back as null through
        // ParcelUtils.readParcelable.
        assertNull(received.get(2));
        assertEquals(1234L, received.get(3));
    }

    @Test
    public void oneWayCallSendsItsOwnCode() throws RemoteException {
        BinderProxy proxy = new BinderProxy(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                received.add(code);
                return true;
            }
        }, "app.common.ITest");
        // The local binder transacts synchronously, so code 3 is recorded without idling a looper.
        proxy.transactOneway(3, proxy.obtainRequestParcel());
        assertEquals(List.of(3), received);
    }
}
