// Stand-in for Firebase Auth (sign-in service): accounts by mail and password kept for the life of the process; results arrive later on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** The accounts, by mail. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        // Any mail string, even an empty or malformed one, is accepted here, whereas Firebase
        // rejects empty arguments at once and malformed addresses.
        return later(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                if (accounts.containsKey(email))
                    throw new FirebaseAuthException("The email address is already in use by another account.");
                if (password.length() < 6)
                    throw new FirebaseAuthException("The given password is invalid. [ Password should be at least 6 characters ]");
                FirebaseUser user = new FirebaseUser(email, password);
                accounts.put(email, user);
                currentUser = user;
                return new AuthResult() {};
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return later(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                FirebaseUser user = known(email);
                if (!user.password.equals(password))
                    throw new FirebaseAuthException("The password is invalid or the user does not have a password.");
                currentUser = user;
                return new AuthResult() {};
            }
        });
    }

    /** Succeeds for a known mail; no mail is sent. */
    public Task<Void> sendPasswordResetEmail(final String email) {
        return later(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                known(email);
                return null;
            }
        });
    }

    public void signOut() {
        currentUser = null;
    }

    private FirebaseUser known(String email) throws FirebaseAuthException {
        FirebaseUser user = accounts.get(email);
        if (user == null)
            throw new FirebaseAuthException("There is no user record corresponding to this identifier. The user may have been deleted.");
        return user;
    }

    /** Runs the work later on the main thread and completes the task with its result or exception. */
    static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        // Callers always get a task that is still pending; it completes only once the main looper
        // runs the posted work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(work.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }
}
