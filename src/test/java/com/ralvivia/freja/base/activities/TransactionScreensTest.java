package com.ralvivia.freja.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.ralvivia.freja.base.activities.ProvisionedApp.next;
import static com.ralvivia.freja.base.activities.ProvisionedApp.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.offline.EnterPinActivity;
import com.ralvivia.freja.base.activities.secureMessage.ConfirmSecureMessageEnterPINActivity;
import com.ralvivia.freja.base.activities.transactions.ConfirmTransactionActivity;
import com.ralvivia.freja.base.activities.transactions.ConfirmTransactionEnterPinActivity;
import com.ralvivia.freja.base.activities.transactions.QRCaptureActivity;
import com.ralvivia.freja.base.activities.transactions.ShowOTPActivityOnline;
import com.ralvivia.freja.base.activities.transactions.TransactionNotificationActivity;
import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.FmcManager;
import com.ralvivia.freja.mobile.core.SessionCache;
import com.ralvivia.freja.mobile.core.wsHandler.beans.transaction.response.FmcTransactionResponse;
import com.ralvivia.freja.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.ViewIds;

/**
 * The online transaction screens against the stand-in server, from the list to the result.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server and provisioning for each test means one test's transactions never show in
        // another test's list.
        server = ProvisionedApp.provision();
        // Set by hand because these tests build the list screens directly, without StartActivity,
        // which otherwise sets it.
        MTApp.getAppState().setStarted(true);
    }

    @After
    public void tearDown() {
        server.stop();
        // The app-side ConfigStore and the core's ConfigurationStore are cleared separately, and
        // then the session cache is emptied.
        app.common.ConfigStore.clearCache();
        ConfigurationStore.clearCache();
        SessionCache.getInstance().clearAll();
    }

    /**
     * Builds the list through the full lifecycle up to visible; the resume is what starts its
     * fetch from the server.
     */
    private static WaitingForTransactionsActivity openList() {
        return Robolectric.buildActivity(WaitingForTransactionsActivity.class).setup().get();
    }

    /**
     * The helper waits until the list has rows, taps a row's centre through the window's touch
     * dispatch, and this method then returns the confirm screen that the tap starts.
     */
    private static ConfirmTransactionActivity tapFirstRow(WaitingForTransactionsActivity list) throws InterruptedException {
        ProvisionedApp.tapFirstRow(list);
        return next(list, ConfirmTransactionActivity.class);
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listedTransactionIsApprovedWithThePinAndTheBannerShowsIt() throws Exception {
        // The returned reference is the key used later to read this transaction's status from the
        // server.
        String reference = server.addTransaction("Payment", "Pay 10 EUR to Shop", false, true);

        ConfirmTransactionActivity confirm = tapFirstRow(openList());
        assertEquals("Pay 10 EUR to Shop", text(confirm, ViewIds.TRANSACTION_TEXT));
        confirm.findViewById(ViewIds.CONTINUE_BUTTON).performClick();
        ConfirmTransactionEnterPinActivity pin = next(confirm, ConfirmTransactionEnterPinActivity.class);
        // typePin clicks each digit key and then the done key, and the done key submits the PIN
        // for approval.
        ProvisionedApp.typePin(pin, ProvisionedApp.PIN);

        TransactionNotificationActivity banner = next(pin, TransactionNotificationActivity.class);
        // This is checked only after the banner has started, by which time the approval must have
        // reached the server.
        assertEquals("APPROVED", server.transactionStatus(reference));
        assertEquals(banner.getString(app.common.StringIds.APPROVED_TEXT), text(banner, ViewIds.RESULT_TEXT));
    }

    @Test
    public void rejectedTransactionIsCancelledOnTheServer() throws Exception {
        String reference = server.addTransaction("Payment", "Pay 20 EUR to Shop", false, true);

        ConfirmTransactionActivity confirm = tapFirstRow(openList());
        // A reject needs no PIN, so the banner follows straight from the confirm screen.
        confirm.findViewById(ViewIds.REJECT_BUTTON).performClick();

        TransactionNotificationActivity banner = next(confirm, TransactionNotificationActivity.class);
        // On the server a reject shows as CANCELED, and the banner shows the rejected text.
        assertEquals("CANCELED", server.transactionStatus(reference));
        assertEquals(banner.getString(app.common.StringIds.REJECTED_TEXT), text(banner, ViewIds.RESULT_TEXT));
    }

    @Test
    public void wrongPinIsRefusedAndTheTransactionStaysOpen() throws Exception {
        String reference = server.addTransaction("Payment", "Pay 30 EUR to Shop", false, true);

        ConfirmTransactionActivity confirm = tapFirstRow(openList());
        confirm.findViewById(ViewIds.CONTINUE_BUTTON).performClick();
        ConfirmTransactionEnterPinActivity pin = next(confirm, ConfirmTransactionEnterPinActivity.class);
        // 9999 is not the provisioned 1234, so the approval is refused.
        ProvisionedApp.typePin(pin, "9999");

        // The refusal comes back from background work, so the test waits for the dialog instead of
        // checking at once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(pin.getString(app.common.ErrorStrings.error1004),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only "not approved" is asserted; the exact status of the still-open transaction is left
        // unchecked.
        assertNotEquals("APPROVED", server.transactionStatus(reference));
        assertFalse(pin.isFinishing());
    }

    @Test
    public void filterShowsTransactionsOrMessagesAndAMessageOpensForItsPin() throws Exception {
        // Exactly one transaction and one message are queued, so each filter below should leave
        // exactly one row.
        server.addTransaction("Payment", "Pay 40 EUR to Shop", false, true);
        server.addTransaction("Message", "Your new card is on its way", true, false);
        // Left and back at once: the fetch the pause removed starts again on resume.
        WaitingForTransactionsActivity list = Robolectric.buildActivity(WaitingForTransactionsActivity.class)
                .create().start().postCreate(null).resume().pause().resume().visible().get();
        ListView listView = list.findViewById(ViewIds.transactionsListView);
        // This counts adapter items rather than ListView children, so it does not depend on
        // layout.
        waitUntil(() -> listView.getAdapter().getCount() == 2);
        // Once the rows are in and the filters show, the list sits at its top: the status is idle.
        waitUntil(() -> list.findViewById(ViewIds.filterGroup).isShown());
        assertEquals(list.getString(app.common.StringIds.statusIdle), text(list, ViewIds.statusText));

        // The counts are checked with no wait, so each filter has to apply within its click.
        list.findViewById(ViewIds.filterTransactions).performClick();
        assertEquals(1, listView.getAdapter().getCount());
        // The adapter holds FmcTransactionResponse beans, so the text is read from the bean rather
        // than from a view.
        assertEquals("Pay 40 EUR to Shop", ((FmcTransactionResponse) listView.getAdapter().getItem(0)).getTransactionText());

        list.findViewById(ViewIds.filterMessages).performClick();
        assertEquals(1, listView.getAdapter().getCount());
        // With the messages filter on, the first row is the message, and it opens its own PIN
        // screen rather than the confirm screen.
        ProvisionedApp.tapFirstRow(list);
        next(list, ConfirmSecureMessageEnterPINActivity.class);
    }

    @Test
    public void emptyListShowsTheEmptyViewAndAPullFetchesAgain() throws Exception {
        WaitingForTransactionsActivity list = openList();

        // This waits on the status text, because with nothing to fetch the adapter count never
        // changes.
        ProvisionedApp.waitUntilIdle(list);
        // With nothing fetched, the empty layout and its empty view show while the list itself is
        // gone.
        assertEquals(View.VISIBLE, list.findViewById(ViewIds.emptyLayout).getVisibility());
        View empty = list.findViewById(ViewIds.transactionsEmptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        ListView listView = list.findViewById(ViewIds.transactionsListView);
        assertEquals(View.GONE, listView.getVisibility());

        // It is added only after the first fetch ended empty, so only a new fetch can bring it in.
        server.addTransaction("Payment", "Pay 50 EUR to Shop", false, true);
        long now = SystemClock.uptimeMillis();
        // This is a pull-down on the empty view at x=50: down at y=10, then moves every 30 px from
        // 40 to 400 (13 moves), then up at 400, all timed from one start.
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            empty.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        empty.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 50, 400, 0));
        // The row arriving shows that the pull started a fetch, and the empty layout then hides.
        waitUntil(() -> listView.getAdapter().getCount() == 1);
        assertEquals(View.GONE, list.findViewById(ViewIds.emptyLayout).getVisibility());
    }

    @Test
    public void withFingerprintHardwareTheListOffersScanAndOfflineWhoseOnlineButtonLeadsBack() throws Exception {
        // Sets up granted permission, a secure keyguard and one enrolled finger, the state this
        // test expects to make the list show both buttons.
        ProvisionedApp.fingerprintSensor();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WaitingForTransactionsActivity list = openList();
        assertTrue(list.findViewById(ViewIds.scanButton).isShown());
        list.findViewById(ViewIds.scanButton).performClick();
        // Only the started intent is checked; the capture screen itself is never built.
        assertEquals(QRCaptureActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        assertTrue(list.findViewById(ViewIds.offlineButton).isShown());
        list.findViewById(ViewIds.offlineButton).performClick();
        // Offline leads to the offline PIN screen, and its online button starts the list again.
        EnterPinActivity pin = next(list, EnterPinActivity.class);
        assertTrue(pin.findViewById(ViewIds.onlineModeButton).isShown());
        pin.findViewById(ViewIds.onlineModeButton).performClick();
        WaitingForTransactionsActivity back = next(pin, WaitingForTransactionsActivity.class);
        // The list's fetch ends before the server stops, so its failure can't reach the next test.
        ProvisionedApp.waitUntilIdle(back);
    }

    @Test
    public void scannedTransactionIsSignedOfflineAndItsCodeShown() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WaitingForTransactionsActivity list = openList();
        // Starts the scanner directly with a null view argument instead of through the button.
        list.startQrScanner(null);
        Intent scan = shadowOf(list).getNextStartedActivity();
        // Feeds back a result as the capture screen would, with the scanned text under
        // SCAN_RESULT, and the list turns it into a confirm screen.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Sign in to Shop"));

        ConfirmTransactionActivity confirm = next(list, ConfirmTransactionActivity.class);
        confirm.findViewById(ViewIds.CONTINUE_BUTTON).performClick();
        ConfirmTransactionEnterPinActivity pin = next(confirm, ConfirmTransactionEnterPinActivity.class);
        ProvisionedApp.typePin(pin, ProvisionedApp.PIN);

        ShowOTPActivityOnline otp = next(pin, ShowOTPActivityOnline.class);
        // The expected code is computed by the core from the same text and the PIN 1234 as bytes.
        // The shown code is compared with its spaces removed, because it is displayed grouped.
        assertEquals(FmcManager.getFmcManager().approveOfflineTransaction("Sign in to Shop", new byte[]{1, 2, 3, 4}),
                text(otp, ViewIds.otpValue).replace(" ", ""));
    }
}
