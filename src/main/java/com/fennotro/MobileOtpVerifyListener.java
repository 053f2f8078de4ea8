package com.fennotro;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;

/**
 * Listens for the mobile OTP result on CustomerVerifyMobileOTP and, when task.r() holds, moves on
 * with the number and refer code.
 */
public final class MobileOtpVerifyListener implements m6.c_2<Object> {
    public final CustomerVerifyMobileOTP otpScreen;

    public MobileOtpVerifyListener(CustomerVerifyMobileOTP otpScreen) {
        this.otpScreen = otpScreen;
    }

    @Override
    public final void r(m6.g_2<Object> task) {
        if (task.r()) {
            Intent gotoRegistration = new Intent(otpScreen, MobileNumberVerified.class);
            gotoRegistration.putExtra("MobileNumber", otpScreen.mobileNumber);
            gotoRegistration.putExtra("ReferCode", otpScreen.referCode);
            otpScreen.startActivity(gotoRegistration);
            // Finishing the OTP screen keeps Back from returning to it after verification.
            otpScreen.finish();
        } else if (task.m() instanceof FirebaseAuthInvalidCredentialsException) {
            int code = DefaultCode2.VALUE;
            AppUtils.showToast(otpScreen, otpScreen.getResources().getString(R.string.invalid_code));
        }
    }
}
