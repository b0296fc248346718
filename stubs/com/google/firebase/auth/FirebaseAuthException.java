// Stand-in for Firebase Auth's FirebaseAuthException: its text reads "com.google.firebase.auth.FirebaseAuthException: message".
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
