/*
 * Drives the online transaction flow through Robolectric against the server that
 * ProvisionedApp.provision() returns in setUp, and tearDown stops it after each test. Each test
 * adds one transaction on the server, opens the waiting list and taps its first row, types a PIN
 * on the screen that opens, and then checks both what the screens show and the status the server
 * records for that transaction's reference. The helpers openFirstListed and text are used by all
 * three tests, and next and typePin come from ProvisionedApp.
 */
package com.ralvivia.freja.base.activities.secureMessage;

import static com.ralvivia.freja.base.activities.ProvisionedApp.next;
import static com.ralvivia.freja.base.activities.ProvisionedApp.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ralvivia.freja.base.activities.ProvisionedApp;
import com.ralvivia.freja.base.activities.transactions.TransactionNotificationActivity;
import com.ralvivia.freja.base.activities.transactions.WaitingForTransactionsActivity;
import com.ralvivia.freja.stubs.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.common.ErrorStrings;
import app.common.StringIds;
import app.common.ViewIds;

/**
 * Secure messages and secure transactions opened from the online list, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureMessageTest {

    /**
     * Tests add transactions here and read their status back by the reference that addTransaction
     * returns.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = ProvisionedApp.provision();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView or subclass, or the cast
     * throws.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each test adds exactly one transaction before calling this, so the first row is that
     * transaction. The list is built through its full setup lifecycle before the tap.
     */
    private static ConfirmSecureMessageEnterPINActivity openFirstListed() throws InterruptedException {
        ActivityController<WaitingForTransactionsActivity> list = Robolectric.buildActivity(WaitingForTransactionsActivity.class).setup();
        ProvisionedApp.tapFirstRow(list.get());
        ConfirmSecureMessageEnterPINActivity pin = next(list.get(), ConfirmSecureMessageEnterPINActivity.class);
        // The list has finished itself; the system takes it down.
        list.pause().stop().destroy();
        return pin;
    }

    @Test
    public void secureMessageIsReadWithThePinAndEndsWithOneButton() throws Exception {
        // The last boolean is false here, and the message screen below then shows neither a
        // continue nor an approve button.
        String reference = server.addTransaction("Notice", "Your new card is on its way", true, false);

        ConfirmSecureMessageEnterPINActivity pin = openFirstListed();
        assertEquals("Notice", text(pin, ViewIds.TITLE_VIEW));
        typePin(pin, ProvisionedApp.PIN);

        ConfirmSecureMessageActivity message = next(pin, ConfirmSecureMessageActivity.class);
        assertEquals("Your new card is on its way", text(message, ViewIds.TRANSACTION_TEXT));
        // With that flag false, only the reject button is left visible, and it alone closes the
        // message.
        assertEquals(View.GONE, message.findViewById(ViewIds.CONTINUE_BUTTON).getVisibility());
        assertEquals(View.GONE, message.findViewById(ViewIds.APPROVE_BUTTON).getVisibility());
        message.findViewById(ViewIds.REJECT_BUTTON).performClick();
        WaitingForTransactionsActivity list = next(message, WaitingForTransactionsActivity.class);
        // Closing a plain message with that button is recorded on the server as APPROVED.
        assertEquals("APPROVED", server.transactionStatus(reference));
        // The list's fetch ends before the server stops, so its failure can't reach the next test.
        ProvisionedApp.waitUntilIdle(list);
    }

    @Test
    public void secureTransactionIsReadThenApprovedWithThePin() throws Exception {
        String reference = server.addTransaction("Payment", "Pay 50 EUR to Shop", true, true);

        ConfirmSecureMessageEnterPINActivity pin = openFirstListed();
        typePin(pin, ProvisionedApp.PIN);
        ConfirmSecureMessageActivity message = next(pin, ConfirmSecureMessageActivity.class);
        assertEquals("Pay 50 EUR to Shop", text(message, ViewIds.TRANSACTION_TEXT));
        // Reading a transaction whose last flag is true only marks it DELIVERED_TO_MOBILE, and
        // approval needs the second PIN entry below.
        assertEquals("DELIVERED_TO_MOBILE", server.transactionStatus(reference));

        message.findViewById(ViewIds.CONTINUE_BUTTON).performClick();
        // Continue opens another ConfirmSecureMessageEnterPINActivity, this time for the approval.
        ConfirmSecureMessageEnterPINActivity approval = next(message, ConfirmSecureMessageEnterPINActivity.class);
        typePin(approval, ProvisionedApp.PIN);
        TransactionNotificationActivity banner = next(approval, TransactionNotificationActivity.class);
        assertEquals("APPROVED", server.transactionStatus(reference));
        // Compares the text with the string resource rather than a literal.
        assertEquals(banner.getString(StringIds.APPROVED_TEXT), text(banner, ViewIds.RESULT_TEXT));
    }

    @Test
    public void wrongPinIsRefusedAndTheMessageStaysUnread() throws Exception {
        String reference = server.addTransaction("Notice", "Your new card is on its way", true, false);

        ConfirmSecureMessageEnterPINActivity pin = openFirstListed();
        // A PIN other than ProvisionedApp.PIN, which the test expects to be refused.
        typePin(pin, "9999");

        // The refusal arrives after typePin returns, so the test polls until a dialog exists
        // before it reads the dialog's message.
        ProvisionedApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(pin.getString(ErrorStrings.error1004),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal, the progress overlay is hidden again and no next screen was started.
        assertEquals(View.GONE, pin.findViewById(ViewIds.PROGRESS_SCREEN).getVisibility());
        assertNull(shadowOf(pin).peekNextStartedActivity());
        // The server must not have recorded the message as approved, since it was never read.
        assertNotEquals("APPROVED", server.transactionStatus(reference));
    }
}
