// Stand-in for Firebase Storage's StorageReference: a path in the stand-in's local folder; results arrive later on the main thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Stores a copy of the local file the uri names. (The real call returns an UploadTask.) */
    public Task<Void> putFile(Uri uri) {
        return later(() -> {
            File target = file();
            target.getParentFile().mkdirs();
            Files.copy(new File(uri.getPath()).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return null;
        });
    }

    /** A file:// url of the stored copy; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        return later(() -> {
            if (!file().isFile()) throw new FileNotFoundException("Object does not exist at location: " + path);
            return Uri.fromFile(file());
        });
    }

    public Task<Void> delete() {
        return later(() -> {
            if (!file().delete()) throw new FileNotFoundException("Object does not exist at location: " + path);
            return null;
        });
    }

    private File file() {
        return new File(FirebaseStorage.ROOT, path);
    }

    private static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
