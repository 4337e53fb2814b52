// Stand-in for Firebase's exception type (the real library is not served here); see README.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
