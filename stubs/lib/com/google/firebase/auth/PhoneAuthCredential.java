// Stand-in for Firebase Auth's phone credential (the real library is not served here); see README.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    final String verificationId;
    final String code;
    private final boolean fromSms;

    /** An instantly verified credential holds its code but, sent by no SMS, shows none. */
    PhoneAuthCredential(String verificationId, String code, boolean fromSms) {
        this.verificationId = verificationId;
        this.code = code;
        this.fromSms = fromSms;
    }

    public String getSmsCode() {
        return fromSms ? code : null;
    }
}
