/*
 * Runs the email OTP countdown on CustomerVerifyOTP, showing whole seconds left in emailCountText,
 * then hides the waiting row and shows the resend link when time runs out.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class CustomerOtpCountDownTimer extends CountDownTimer {

    public final CustomerVerifyOTP otpScreen;

    public CustomerOtpCountDownTimer(CustomerVerifyOTP otpScreen, long millisInFuture) {
        // The tick interval is 1000 ms, so onTick fires about once a second until millisInFuture
        // has passed.
        super(millisInFuture, 1000);
        this.otpScreen = otpScreen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value: 59400 ms left shows "59".
        otpScreen.emailCountText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        otpScreen.emailCountText.setText(String.valueOf(otpScreen.timeoutMillis / 1000));
        // The label is left showing 60 once the countdown has ended.
        otpScreen.emailCountText.setText("60");
        otpScreen.resendEmailLayout.setVisibility(View.GONE);
        otpScreen.resendEmailText.setVisibility(View.VISIBLE);
    }
}
