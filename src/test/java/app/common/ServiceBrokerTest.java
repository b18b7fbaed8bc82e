/*
 * Drives a client built by ApiClientBuilder through the Binder exchange with a broker that the
 * test plays itself. LocalBroker checks the interface token, reads the callbacks binder and a
 * flagged ServiceRequest, then calls answer. answer sends a status, a service binder and optional
 * extras back as a transaction on the callbacks binder. The client delivers connection events
 * through the main looper, so each test idles it before checking events, which collects handler
 * strings and ConnectionStatus failures alike.
 */
package app.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Scope;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceBrokerTest {

    /**
     * One sink for both handler callbacks and the failure listener, so its order shows the order
     * in which events reached the client.
     */
    private final List<Object> events = new ArrayList<>();

    private ServiceConnection buildClient() {
        ConnectionEventHandler eventHandler = new ConnectionEventHandler() {
            @Override
            public void onConnected(@Nullable Bundle hint) {
                events.add("connected");
            }

            @Override
            public void onConnectionSuspended(int cause) {
                events.add("suspended");
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        // FlagSet.DEFAULT supplies the flags, and events::add receives failures as
        // ConnectionStatus values next to the strings the handler adds.
        return (ServiceConnection) new ApiClientBuilder().buildClient(context, Looper.getMainLooper(), new ClientConfig(),
                FlagSet.DEFAULT, eventHandler, events::add);
    }

    /** Plays the host's broker: reads the request, then answers with the service's binder. */
    private static final class LocalBroker extends Binder {
        final IBinder service = new Binder();
        ServiceRequest request;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // enforceInterface throws when the token is not the broker descriptor, so a proxy that
            // writes a different token fails the call.
            data.enforceInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            IBinder callbacks = data.readStrongBinder();
            // A non-zero int before the request marks it present; zero reads back as null.
            request = data.readInt() != 0 ? ServiceRequest.CREATOR.createFromParcel(data) : null;
            // Answers inside the transaction with code 1, status 0 and the service binder, before
            // the reply is written.
            answer(callbacks, 1, 0, service, null);
            reply.writeNoException();
            // Only the expected transaction code reports as handled; any other code returns false.
            return code == 46;
        }
    }

    private static void answer(IBinder callbacks, int code, int status, @Nullable IBinder binder, @Nullable Object extras)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token lets the callbacks side check the interface; after it come the status, the
        // binder, then the extras Parcelable.
        data.writeInterfaceToken(GmsClientCallback.DESCRIPTOR);
        data.writeInt(status);
        data.writeStrongBinder(binder);
        ParcelUtils.writeParcelable(data, (android.os.Parcelable) extras);
        callbacks.transact(code, data, reply, 0);
        // readException rethrows any exception the callbacks side wrote into the reply, so a
        // failing callback fails the test.
        reply.readException();
        data.recycle();
        reply.recycle();
    }

    @Test
    public void getServiceRequestReachesBrokerAndItsAnswerConnectsTheClient() throws RemoteException {
        ServiceConnection client = buildClient();
        Bundle extras = new Bundle();
        extras.putString("key", "value");
        Account account = new Account("user", "com.example");
        ServiceRequest request = new ServiceRequest(6, 12451000, 3, "com.example", null,
                new Scope[] {new Scope("profile")}, extras, account, new ApiFeature[] {new ApiFeature("sign_in", 2)},
                null, true, 1, false, "tag");
        LocalBroker broker = new LocalBroker();

        // getService runs synchronously here: LocalBroker records the request and answers within
        // the call, so broker.request is set once it returns.
        new GmsServiceBrokerProxy(broker).getService(new GmsClientCallbacks(client, 0), request);

        ServiceRequest received = broker.request;
        assertEquals(6, received.versionCode);
        assertEquals(12451000, received.minApkVersion);
        assertEquals(3, received.sessionId);
        assertEquals("com.example", received.packageName);
        assertArrayEquals(new Scope[] {new Scope("profile")}, received.scopes);
        assertEquals("value", received.extras.getString("key"));
        assertEquals(account, received.account);
        assertEquals("sign_in", received.requiredFeatures[0].name);
        assertEquals(2, received.requiredFeatures[0].version);
        // Null was passed for the optional features, yet the received array is empty rather than
        // null.
        assertEquals(0, received.optionalFeatures.length);
        assertEquals(true, received.notifyAuthFailure);
        assertEquals(1, received.authApiVersion);
        assertEquals("tag", received.getAttributionTag());

        // The connection is delivered through the main looper, so events stays empty until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connected"), events);
        assertSame(broker.service, client.service);
        assertEquals(ServiceConnection.STATE_CONNECTED, client.state);
    }

    @Test
    public void failedPostInitRepliesReachTheClientAsConnectionStatuses() throws RemoteException {
        ServiceConnection client = buildClient();
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent resolution = PendingIntent.getActivity(context, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        Bundle extras = new Bundle();
        extras.putParcelable("pendingIntent", resolution);
        GmsClientCallbacks callbacks = new GmsClientCallbacks(client, 0);

        // Code 3 with status 16 and ConnectionInfo extras is reported as a failure whose
        // resolution is the PendingIntent from those extras. The Bundle is also kept on the
        // client.
        answer(callbacks, 3, 16, null, new ConnectionInfo(extras));
        // Only one reply per request is taken.
        assertThrows(NullPointerException.class, () -> callbacks.onPostInitComplete(0, new Binder(), (Bundle) null));
        // A success without a service binder fails as status 8.
        answer(new GmsClientCallbacks(client, 1), 1, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Both failures arrive in order, and no "connected" event appears.
        assertEquals(List.of(new ConnectionStatus(16, resolution), new ConnectionStatus(8, null)), events);
        assertSame(resolution, client.connectionInfo.bundle.getParcelable("pendingIntent"));
        assertNull(client.service);
    }

    @Test
    public void oldRequestsTakeTheAccountFromTheAccessorBinder() {
        Account account = new Account("user", "com.example");
        StubBinder accessor = new StubBinder(AccountAccessor.DESCRIPTOR) {
            @Override
            protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                // Transaction code 2 answers with the account; any other code writes null.
                ParcelUtils.writeParcelable(reply, code == 2 ? account : null);
                return true;
            }
        };

        // With versionCode 1 and an accessor binder, the account comes from the accessor and
        // overrides the "other" account passed in. callbackBinder ends up null.
        ServiceRequest request = new ServiceRequest(1, 0, 0, "com.example", accessor, null, null,
                new Account("other", "com.example"), null, null, false, 0, false, null);

        assertEquals(account, request.account);
        assertNull(request.callbackBinder);
    }
}
