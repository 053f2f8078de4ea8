/*
 * Stand-in for Firebase Storage's error (see FirebaseStorage).
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    public static final int ERROR_RETRY_LIMIT_EXCEEDED = -13030;

    private final int errorCode;

    private StorageException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    static StorageException unreachable(String path) {
        // Given at once; Firebase Storage first retries until its retry time ends.
        return new StorageException(ERROR_RETRY_LIMIT_EXCEEDED, "Firebase Storage cannot be reached from this host: " + path);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
