/*
 * Drives the Convert Rewards screen after saving a mobile number, country and country code in
 * MyPref. Converting means picking an amount, tapping Pay and accepting the terms popup.
 * BillingClient's static pays flag decides whether that flow is paid. Only a paid flow for a
 * number already in backend.users may leave a row in backend.conversions.
 */
package com.renveTec.jubi.redeemopinionrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConvertRecordsTest extends ScreenTest {

    /**
     * pays is a static field, so a test that turned it on would make every later test's flow pay
     * unless it is reset here.
     */
    @After
    public void unpaid() {
        BillingClient.setPaysForTest(false);
    }

    /**
     * Each call writes the prefs and builds a new activity, so calling it twice, as the first test
     * does, gives two separate screens.
     */
    private ConvertRecords open(String countryName) {
        prefs().edit().putString("mobileNo", "9876543210").putString("countryName", countryName)
                .putString("countryCode", "+91").commit();
        return Robolectric.buildActivity(ConvertRecords.class).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    private static PopupWindow latestPopup() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Picks the amount, taps Convert, then Accept in the terms popup. */
    private static void convert(ConvertRecords activity, int amountPosition) {
        ((Spinner) activity.findViewById(R.id.productid)).setSelection(amountPosition);
        // Runs whatever the selection posted to the main looper before Pay is tapped, so the
        // chosen amount is the one bought.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.pay).performClick();
        latestPopup().getContentView().findViewById(R.id.accept).performClick();
    }

    @Test
    public void opensWithAmountsConnectedBillingAndTheNoteHiddenForIndia() {
        ConvertRecords activity = open("India");
        Spinner amounts = activity.findViewById(R.id.productid);

        assertEquals("Convert Rewards", activity.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.notefor).getVisibility());
        assertEquals(6, amounts.getCount());
        assertEquals("Rs.50", amounts.getItemAtPosition(0));
        assertEquals("Rs.2000", amounts.getItemAtPosition(5));
        // A dialog was shown while the screen started, and it is closed by the time setup()
        // returns; BillingClient.startConnection answers OK inside the call.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertEquals(View.VISIBLE, open("Canada").findViewById(R.id.notefor).getVisibility());
    }

    @Test
    public void howToConvertShowsTheSevenStepsUntilTouched() {
        ConvertRecords activity = open("India");
        activity.findViewById(R.id.howtoconvert).performClick();
        PopupWindow popup = latestPopup();
        String steps = ((TextView) popup.getContentView().findViewById(R.id.steps)).getText().toString();

        assertTrue(popup.isShowing());
        assertTrue(steps.startsWith("1.Login With Your Mobile Number"));
        assertTrue(steps.contains("7. Now Have Patience"));
        // A touch down at (1, 1) on the popup's content is enough to close it.
        long now = SystemClock.uptimeMillis();
        popup.getContentView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void paidConversionIsSavedThenPayMeConsumesItAndOpensConversions() throws Exception {
        // savePay stores nothing and answers success false for a number absent from users, so the
        // number is registered first.
        backend.users.put("9876543210", "India");
        BillingClient.setPaysForTest(true);
        ConvertRecords activity = open("India");
        // Position 1 is Rs.100, the amount checked later in the saved row.
        convert(activity, 1);
        await(() -> backend.conversions.containsKey("9876543210"));
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertFalse(latestPopup().isShowing());
        assertEquals("Your Payment has been Done ! Please Click Below On Payme", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = backend.conversions.get("9876543210").get(0);
        assertEquals("Rs.100", saved.get("amount"));
        assertEquals("+91", saved.get("country_code"));
        // The purchase token, order id and time that the screen posted match the values it kept in
        // MyPref.
        assertEquals(prefs().getString("purchasedToken", null), saved.get("purchasedToken"));
        assertEquals(prefs().getString("orderId", null), saved.get("orderId"));
        assertEquals(prefs().getString("purchasedTime", null), saved.get("purchasedTime"));

        // No await is needed here: consumeAsync answers inside the call, so the toast, the cleared
        // prefs and the started Conversions screen are all in place when performClick returns.
        activity.findViewById(R.id.con).performClick();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("purchasedToken", null));
        assertNull(prefs().getString("orderId", null));
        assertEquals(Conversions.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the purchase fields cleared, a second Pay Me tap is turned away.
        activity.findViewById(R.id.con).performClick();
        assertEquals("Convert the Money first!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidFlowSavesNothing() throws Exception {
        backend.users.put("9876543210", "India");
        ConvertRecords activity = open("India");
        // pays was reset by unpaid(), so launchBillingFlow answers USER_CANCELED with no
        // purchases.
        convert(activity, 0);
        // The condition never holds, so await runs all 250 rounds of 20 ms, about five seconds.
        await(() -> false); // gives a savePay that should not have been posted the time to land

        assertNull(prefs().getString("purchasedToken", null));
        assertTrue(backend.conversions.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paymentOfAnUnsavedNumberIsToldSomethingWentWrong() throws Exception {
        BillingClient.setPaysForTest(true);
        // Nothing is put in backend.users, so savePay answers success false and no row is stored.
        convert(open("India"), 0);
        await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Ops! Something Went wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.conversions.isEmpty());
    }
}
