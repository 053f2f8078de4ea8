/*
 * Runs the resend countdown on VerifyOTP: each second it shows the whole seconds left in count,
 * and when time is up it hides the waiting row and shows tvResendOTP.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class VerifyOtpTimer extends CountDownTimer {

    public final VerifyOTP otpScreen;

    public VerifyOtpTimer(VerifyOTP otpScreen, long millisInFuture) {
        // The tick interval is 1000 ms, so onTick fires about once a second.
        super(millisInFuture, 1000);
        this.otpScreen = otpScreen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value: 4999 ms left shows "4".
        otpScreen.count.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        otpScreen.count.setText(String.valueOf(otpScreen.timeoutMillis / 1000));
        // The label is left showing 60 once the countdown has ended.
        otpScreen.count.setText("60");
        otpScreen.resendLayout.setVisibility(View.GONE);
        otpScreen.tvResendOTP.setVisibility(View.VISIBLE);
    }
}
