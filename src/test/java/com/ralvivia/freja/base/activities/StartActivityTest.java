/*
 * Checks the first launch with nothing provisioned: StartActivity starts the client-code screen
 * and finishes itself. The client-code screen then opens with its title, the code field focused
 * and the app's own keyboard shown.
 */
package com.ralvivia.freja.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralvivia.freja.base.activities.provisioning.GetMDSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.common.StringIds;
import app.common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void withoutATokenTheAppStartsOnProvisioningWithItsKeyboard() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The intent recorded during setup is taken once here and reused below to build the next
        // screen.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GetMDSActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The started flag is checked after StartActivity has run, since the other tests set it by
        // hand.
        assertTrue(MTApp.getAppState().isStarted());

        GetMDSActivity screen = Robolectric.buildActivity(GetMDSActivity.class, next).setup().get();
        assertEquals(screen.getString(StringIds.getMdsTitle), screen.getTitle().toString());
        assertTrue(screen.findViewById(ViewIds.getMdsCodeInput).hasFocus());
        assertTrue(screen.getKeyboardController().isKeyboardVisible());
    }
}
