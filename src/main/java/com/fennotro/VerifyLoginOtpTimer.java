/*
 * Runs the resend countdown on VerifyLoginOTP: each second it shows the whole seconds left in
 * countText, and when time is up it swaps the waiting row for the resend OTP link.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class VerifyLoginOtpTimer extends CountDownTimer {

    public final VerifyLoginOTP otpScreen;

    public VerifyLoginOtpTimer(VerifyLoginOTP otpScreen, long millisInFuture) {
        // The tick interval is 1000 ms, so onTick fires about once a second.
        super(millisInFuture, 1000);
        this.otpScreen = otpScreen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value: 59400 ms left shows "59".
        otpScreen.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        otpScreen.countText.setText(String.valueOf(otpScreen.countdownMillis / 1000));
        // The label is left showing 60 once the countdown has ended.
        otpScreen.countText.setText("60");
        otpScreen.resendLayout.setVisibility(View.GONE);
        otpScreen.resendOtpText.setVisibility(View.VISIBLE);
    }
}
