/*
 * Completes the OTP check of the forgot password flow on VerifyOTP. On success it opens
 * ForgotPassword with the mobile number and closes the OTP screen. On failure it shows a toast and
 * leaves the user on the screen.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public final class VerifyOtpForgotCallback implements OnCompleteListener<Object> {

    public final VerifyOTP otpScreen;

    public VerifyOtpForgotCallback(VerifyOTP otpScreen) {
        this.otpScreen = otpScreen;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            Intent gotoForgotPassword = new Intent(otpScreen, ForgotPassword.class);
            // The extra key "MobileNumber" must match the key ForgotPassword reads.
            gotoForgotPassword.putExtra("MobileNumber", otpScreen.mobileNumber);
            otpScreen.startActivity(gotoForgotPassword);
            // finish() removes the OTP screen from the back stack, so pressing Back does not
            // return to it.
            otpScreen.finish();
        } else if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            // A rejected code gets the fixed invalid-code message instead of Firebase's own text.
            AppUtils.showToast(otpScreen, otpScreen.getResources().getString(R.string.invalid_code));
        } else {
            Exception error = task.getException();
            // If the exception or its message is null, the invalid-code string is used, so the
            // toast always has text.
            AppUtils.showToast(otpScreen, error != null && error.getMessage() != null
                    ? error.getMessage()
                    : otpScreen.getResources().getString(R.string.invalid_code));
        }
    }
}
