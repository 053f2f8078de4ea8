/*
 * Runs the mobile OTP countdown on CustomerVerifyOTP, showing whole seconds left in
 * mobileCountText, then hides the waiting row and shows the resend link when time runs out.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class CustomerOtpResendTimer extends CountDownTimer {

    public final CustomerVerifyOTP otpScreen;

    public CustomerOtpResendTimer(CustomerVerifyOTP otpScreen, long millisInFuture) {
        // The tick interval is 1000 ms, so onTick fires about once a second until millisInFuture
        // has passed.
        super(millisInFuture, 1000);
        this.otpScreen = otpScreen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value: 4999 ms left shows "4".
        otpScreen.mobileCountText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        otpScreen.mobileCountText.setText(String.valueOf(otpScreen.timeoutMillis / 1000));
        // The label is left showing 60 once the countdown has ended.
        otpScreen.mobileCountText.setText("60");
        otpScreen.resendMobileLayout.setVisibility(View.GONE);
        otpScreen.resendMobileText.setVisibility(View.VISIBLE);
    }
}
