/*
 * Stand-in for Firebase Storage (com.google.firebase:firebase-storage is not served here, and its files live on
 * Google's servers, which this host cannot reach). References can be made and walked as paths, but every listing or
 * download address fails with a StorageException, as Storage does with no network.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
