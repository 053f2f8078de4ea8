/*
 * Completes the login OTP check on VerifyLoginOTP. On success it saves the number and password,
 * then FirebaseTokenLauncher fetches a token and moves on. A failure shows a toast and leaves the
 * user on the screen.
 */
package com.fennotro;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FirebaseTokenLauncher;

public final class VerifyLoginOtpCallback implements OnCompleteListener<Object> {

    public final VerifyLoginOTP otpScreen;

    public VerifyLoginOtpCallback(VerifyLoginOTP otpScreen) {
        this.otpScreen = otpScreen;
    }

    @Override
    public final void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            // Credentials are saved only when task.isSuccessful() holds, before FirebaseTokenLauncher moves
            // on from the OTP screen.
            AppUtils.saveLoginCredentials(otpScreen, otpScreen.mobileNumber, otpScreen.password);
            new FirebaseTokenLauncher(true, false)
                    .fetchTokenAndNavigate(otpScreen, otpScreen);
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
