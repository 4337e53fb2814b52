// Stand-in for Firebase Auth's phone verification (the real service and SMS are not to be had here); see README.
// A number of "+" and 8 to 15 digits gets a verification id and a random 6-digit code, which it "reads from
// the SMS" itself; any other number is rejected. A test may have the code typed by hand or the number verified
// instantly instead.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, String> issuedCodes = new HashMap<>();
    private static Delivery delivery = Delivery.READ_FROM_SMS;

    /** How the issued code comes back: read from the SMS by the phone, typed in by the user, or not needed. */
    public enum Delivery { READ_FROM_SMS, TYPED_BY_HAND, INSTANT }

    /** Only a test may change how the code comes back. */
    public static void setDeliveryForTest(Delivery deliveryForTest) {
        delivery = deliveryForTest;
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode, true);
    }

    /**
     * timeout and unit are ignored and no auto-retrieval timeout is ever reported, unlike
     * Firebase. All callbacks run in one task on the given executor, with the SMS read coming
     * right after onCodeSent.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!phoneNumber.matches("\\+[0-9]{8,15}")) {
                    callbacks.onVerificationFailed(new FirebaseException(
                            "The format of the phone number provided is incorrect: " + phoneNumber));
                    return;
                }
                String verificationId = UUID.randomUUID().toString();
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                issuedCodes.put(verificationId, code);
                if (delivery == Delivery.INSTANT) {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code, false));
                    return;
                }
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
                if (delivery == Delivery.READ_FROM_SMS) {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, code, true));
                }
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
    }
}
