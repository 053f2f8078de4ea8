/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served here, and its phone sign-in
 * needs Google's servers): signs in a phone credential when its code is the one PhoneAuthProvider "sent" for that
 * verification id; any other code fails with FirebaseAuthInvalidCredentialsException.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Completes at once: successful for a matching code, else failed. The task is raw, as the app's completion
     * listeners take it.
     */
    @SuppressWarnings("rawtypes")
    public Task signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential && PhoneAuthProvider.getInstance().matches((PhoneAuthCredential) credential)) {
            return Tasks.forResult(credential);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The verification code is not the one sent for this verification id."));
    }
}
