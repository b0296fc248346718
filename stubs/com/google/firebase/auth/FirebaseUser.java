// Stand-in for Firebase Auth's FirebaseUser: one account of the stand-in sign-in service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class FirebaseUser {
    private final String email;
    final String password;
    private String displayName;

    FirebaseUser(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(final UserProfileChangeRequest request) {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                // Copies the name even when the request never set one, clearing it to null; the
                // real call leaves fields the request did not set unchanged.
                displayName = request.displayName;
                return null;
            }
        });
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        return FirebaseAuth.later(new Callable<Void>() {
            @Override
            public Void call() {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                auth.accounts.remove(email);
                if (auth.currentUser == FirebaseUser.this) auth.signOut();
                return null;
            }
        });
    }
}
