package com.ralvivia.freja.base.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void withoutATokenTheStartOpensProvisioning() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals("com.ralvivia.freja.base.activities.provisioning.GetMDSActivity", next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertTrue(MTApp.getAppState().isStarted());
    }
}
