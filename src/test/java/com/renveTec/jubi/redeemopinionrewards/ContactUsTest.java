/*
 * Builds ContactUs through create, start and resume under Robolectric, then checks that its action
 * bar shows the title Contact Us.
 */
package com.renveTec.jubi.redeemopinionrewards;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Test
    public void opensItsScreen() {
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
        assertEquals("Contact Us", activity.getSupportActionBar().getTitle());
    }
}
