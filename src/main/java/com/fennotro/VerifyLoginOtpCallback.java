package com.fennotro;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.FirebaseTokenLauncher;

public final class VerifyLoginOtpCallback implements m6.c_2<Object> {

    public final VerifyLoginOTP otpScreen;

    public VerifyLoginOtpCallback(VerifyLoginOTP otpScreen) {
        this.otpScreen = otpScreen;
    }

    @Override
    public final void r(m6.g_2<Object> task) {
        if (task.r()) {
            // Credentials are saved only when task.r() holds, before FirebaseTokenLauncher moves
            // on from the OTP screen.
            AppUtils.saveLoginCredentials(otpScreen, otpScreen.mobileNumber, otpScreen.password);
            new FirebaseTokenLauncher(true, false)
                    .fetchTokenAndNavigate(otpScreen, otpScreen);
        } else if (task.m() instanceof FirebaseAuthInvalidCredentialsException) {
            int code = DefaultCode2.VALUE;
            AppUtils.showToast(otpScreen, otpScreen.getResources().getString(R.string.invalid_code));
        }
    }
}
