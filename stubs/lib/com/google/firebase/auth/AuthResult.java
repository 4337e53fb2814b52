// Stand-in for Firebase Auth's sign-in result (the real library is not served here); see README.
package com.google.firebase.auth;

/**
 * Has no methods, unlike Firebase's AuthResult, which gives the signed-in user.
 */
public interface AuthResult {
}
