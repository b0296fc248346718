// Stand-in for Firebase Realtime Database's DatabaseException: thrown, as the real database does, for a path it refuses.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
