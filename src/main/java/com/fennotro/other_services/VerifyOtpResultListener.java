/*
 * Receives the result of the phone-code sign-in task on the OTP screen. On success it opens email
 * verification with the mobile number and closes the OTP screen. An invalid-credentials failure
 * shows the invalid-code message, and any other failure shows the exception's localized text when
 * there is one.
 */
package com.fennotro.other_services;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;

public final class VerifyOtpResultListener implements OnCompleteListener<Object> {
    public final VerifyFirebaseMobileOTP verifyFirebaseMobileOTP;

    public VerifyOtpResultListener(VerifyFirebaseMobileOTP verifyFirebaseMobileOTP) {
        this.verifyFirebaseMobileOTP = verifyFirebaseMobileOTP;
    }

    @Override
    public final void onComplete(Task<Object> result) {
        boolean successful = result.isSuccessful();
        VerifyFirebaseMobileOTP activity = this.verifyFirebaseMobileOTP;
        if (successful) {
            Intent intent = new Intent(activity, EmailVerification.class);
            intent.putExtra("MobileNumber", activity.mobileNumber);
            activity.startActivity(intent);
            // Finishing right after starting the next screen removes the OTP screen from the back
            // stack.
            activity.finish();
        } else if (result.getException() instanceof FirebaseAuthInvalidCredentialsException) {
            AppUtils.showMessage(activity, activity.getResources().getString(R.string.invalid_code));
        } else {
            // No message appears when the task failed with no exception or with no localized
            // message.
            Exception error = result.getException();
            if (error != null && error.getLocalizedMessage() != null) {
                AppUtils.showMessage(activity, error.getLocalizedMessage());
            }
        }
    }
}
