package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

/**
 * Second countdown on CustomerVerifyOTP, driving resendCountText and showing resendOptionLayout
 * when it ends.
 */
public final class CustomerOtpResendTimer extends CountDownTimer {

    public final CustomerVerifyOTP otpScreen;

    public CustomerOtpResendTimer(CustomerVerifyOTP otpScreen, long millisInFuture) {
        super(millisInFuture, 1000);
        this.otpScreen = otpScreen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds left, so 1,500 ms displays as 1.
        otpScreen.resendCountText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        otpScreen.resendCountText.setText(String.valueOf(otpScreen.timeoutMillis / 1000));
        otpScreen.resendCountText.setText("60");
        // Swap the countdown for the resend option only after the full wait.
        otpScreen.countLayout.setVisibility(View.GONE);
        otpScreen.resendOptionLayout.setVisibility(View.VISIBLE);
    }
}
