/*
 * Receives the result of the mobile OTP check on CustomerVerifyOTP and stores the outcome in the
 * screen's mobileOtpValid flag. A failed check also shows a toast explaining why.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public final class CustomerOtpResultCallback implements OnCompleteListener<Object> {

    public final CustomerVerifyOTP otpScreen;

    public CustomerOtpResultCallback(CustomerVerifyOTP otpScreen) {
        this.otpScreen = otpScreen;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        Boolean success;
        if (task.isSuccessful()) {
            success = true;
        } else {
            // An invalid-credentials error shows the invalid-code toast and marks the screen unverified.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                AppUtils.showToast(otpScreen, otpScreen.getResources().getString(R.string.invalid_code));
                success = false;
            } else {
                // Any other failure shows its message and marks the screen unverified.
                Exception e = task.getException();
                // If the exception is null, or its message is null, the invalid-code string is
                // shown instead, so the toast always has text.
                AppUtils.showToast(otpScreen, e != null && e.getMessage() != null ? e.getMessage() : otpScreen.getResources().getString(R.string.invalid_code));
                success = false;
            }
        }
        // Every branch assigns success before this line, so the flag is written on each
        // completion: true when the task succeeded and false otherwise.
        otpScreen.mobileOtpValid = success;
    }
}
