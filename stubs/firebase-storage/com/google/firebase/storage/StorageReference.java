/*
 * Stand-in for Firebase Storage's reference to a file or folder (see FirebaseStorage): a path in the bucket.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return "/" + path;
    }

    /** The reference under this one at pathString (slashes at either end and doubled slashes are ignored). */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(path.isEmpty() ? child : child.isEmpty() ? path : path + "/" + child);
    }

    public Task<ListResult> listAll() {
        return Tasks.forException(StorageException.unreachable(getPath()));
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(StorageException.unreachable(getPath()));
    }
}
