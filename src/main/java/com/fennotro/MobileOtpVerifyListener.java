/*
 * Completes the mobile number OTP step. On success it opens MobileNumberVerified with the number
 * and refer code and closes the OTP screen. On failure it shows a toast and leaves the user on the
 * screen.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

/**
 * Listens for the mobile OTP result on CustomerVerifyMobileOTP and, when task.isSuccessful() holds, moves on
 * with the number and refer code.
 */
public final class MobileOtpVerifyListener implements OnCompleteListener<Object> {
    public final CustomerVerifyMobileOTP otpScreen;

    public MobileOtpVerifyListener(CustomerVerifyMobileOTP otpScreen) {
        this.otpScreen = otpScreen;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            Intent gotoRegistration = new Intent(otpScreen, MobileNumberVerified.class);
            // The extra keys "MobileNumber" and "ReferCode" must match the keys
            // MobileNumberVerified reads.
            gotoRegistration.putExtra("MobileNumber", otpScreen.mobileNumber);
            gotoRegistration.putExtra("ReferCode", otpScreen.referCode);
            otpScreen.startActivity(gotoRegistration);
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
