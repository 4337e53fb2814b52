/*
 * Checks the Login screen: its country spinner, filled from getCountryList; the code
 * PhoneAuthProvider issues for the country code plus the typed number; and sign-in, which must
 * save the user in the backend and MyPref and start ConvertRecords. PhoneAuthProvider's static
 * delivery setting decides how the code comes back.
 */
package com.renveTec.jubi.redeemopinionrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider.Delivery;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VerifyPhoneTest extends ScreenTest {

    /**
     * delivery is static, so a test that changed it would affect every later test unless it is
     * reset here.
     */
    @After
    public void codesReadFromSms() {
        PhoneAuthProvider.setDeliveryForTest(Delivery.READ_FROM_SMS);
    }

    /**
     * setup() returns before the country list arrives from the backend, so the spinner is polled
     * until it has items.
     */
    private VerifyPhone openWithCountries() throws InterruptedException {
        VerifyPhone activity = Robolectric.buildActivity(VerifyPhone.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        await(() -> spinner.getCount() > 0);
        return activity;
    }

    @Test
    public void opensWithCountryNamesAndPickedCountryKeepsItsCode() throws Exception {
        VerifyPhone activity = openWithCountries();
        Spinner spinner = activity.findViewById(R.id.spinner);

        assertEquals("Login", activity.getSupportActionBar().getTitle());
        // The order follows the backend's country list: India first, United Kingdom third.
        assertEquals("India", spinner.getItemAtPosition(0));
        assertEquals("United Kingdom", spinner.getItemAtPosition(2));
        spinner.setSelection(2);
        // The pick reaches the activity through a message posted to the main looper, so PhoneCode
        // is polled.
        await(() -> "+44".equals(activity.PhoneCode));
        assertEquals("+44", activity.PhoneCode);
        assertEquals("United Kingdom", activity.CountryName);
    }

    @Test
    public void sendOtpFillsTheCodeAndSignInSavesTheUserAndOpensConvertRewards() throws Exception {
        VerifyPhone activity = openWithCountries();
        ((EditText) activity.findViewById(R.id.phoneno)).setText(" 9876543210 ");
        activity.findViewById(R.id.sendotp).performClick();
        await(() -> backend.users.containsKey("9876543210"));
        // With the code read from the SMS, sign-in runs without a tap on Verify, and the screen
        // finishes once sign-in is done.
        await(activity::isFinishing);

        EditText code = activity.findViewById(R.id.editTextCode);
        assertEquals(View.VISIBLE, code.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.codetext).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verify).getVisibility());
        // The code is random, so any six digits pass; %06d pads, so 42 would show as 000042.
        assertTrue(code.getText().toString().matches("[0-9]{6}"));
        SharedPreferences prefs = activity.getSharedPreferences("MyPref", 0);
        assertEquals("9876543210", prefs.getString("mobileNo", null));
        assertEquals("India", prefs.getString("countryName", null));
        // Nothing was picked, so the first country, India with +91, is the one saved.
        assertEquals("+91", prefs.getString("countryCode", null));
        assertEquals("India", backend.users.get("9876543210"));
        assertEquals(ConvertRecords.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codeNotReadFromTheSmsIsLeftToTheUserAndAnInstantVerificationSignsIn() throws Exception {
        // With TYPED_BY_HAND only onCodeSent fires, so the screen shows the code field and Verify
        // and closes its dialog.
        PhoneAuthProvider.setDeliveryForTest(Delivery.TYPED_BY_HAND);
        VerifyPhone activity = openWithCountries();
        ((EditText) activity.findViewById(R.id.phoneno)).setText("9876543210");
        activity.findViewById(R.id.sendotp).performClick();
        await(() -> activity.findViewById(R.id.verify).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verify).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editTextCode).getVisibility());
        assertFalse(activity.dialog.isShowing());

        // INSTANT calls onVerificationCompleted at once with a credential whose getSmsCode is
        // null, and sign-in must still succeed.
        PhoneAuthProvider.setDeliveryForTest(Delivery.INSTANT);
        activity.findViewById(R.id.sendotp).performClick();
        await(activity::isFinishing);
        assertEquals("India", backend.users.get("9876543210"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankRejectedAndWronglyCodedNumbersAreToldApart() throws Exception {
        VerifyPhone activity = openWithCountries();
        EditText phone = activity.findViewById(R.id.phoneno);
        phone.setText("   ");
        activity.findViewById(R.id.sendotp).performClick();
        // No await is needed: a blank number is refused inside the click, before any verification
        // starts.
        assertEquals("Enter the Valid Phone Number", ShadowToast.getTextOfLatestToast());

        // The text is not blank, so it is sent as +91 followed by the text. That fails the
        // provider's number check, and the toast quotes the number.
        phone.setText("12ab");
        activity.findViewById(R.id.sendotp).performClick();
        await(() -> ShadowToast.getTextOfLatestToast().contains("+9112ab"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.verify).getVisibility());

        phone.setText("9876543210");
        activity.findViewById(R.id.sendotp).performClick();
        await(() -> backend.users.containsKey("9876543210"));
        EditText code = activity.findViewById(R.id.editTextCode);
        // A seventh digit makes the code differ from the issued one, so FirebaseAuth's sign-in
        // fails.
        code.setText(code.getText() + "9");
        activity.findViewById(R.id.verify).performClick();
        await(() -> "Wrong code Entered!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Wrong code Entered!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void countryListWithTheBackendDownToastsAndLeavesTheSpinnerEmpty() throws Exception {
        backend.stop();
        VerifyPhone activity = Robolectric.buildActivity(VerifyPhone.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("cannot find the detail!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        assertFalse(activity.dialog.isShowing());
    }
}
