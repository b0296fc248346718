// Stand-in for Firebase Storage (file storage service): keeps stored files in a local folder.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    /** The folder that plays the storage bucket. */
    static final File ROOT = new File(System.getProperty("java.io.tmpdir"), "storage-standin");
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
