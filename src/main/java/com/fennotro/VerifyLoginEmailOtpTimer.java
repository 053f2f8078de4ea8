/*
 * Runs the resend countdown on VerifyLoginEmailOTP: each second it shows the whole seconds left in
 * countText, and when time is up it swaps the waiting row for the resend OTP link.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class VerifyLoginEmailOtpTimer extends CountDownTimer {

    public final VerifyLoginEmailOTP emailOtpScreen;

    public VerifyLoginEmailOtpTimer(VerifyLoginEmailOTP emailOtpScreen, long millisInFuture) {
        // The tick interval is 1000 ms, so onTick fires about once a second.
        super(millisInFuture, 1000);
        this.emailOtpScreen = emailOtpScreen;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the value: 4999 ms left shows "4".
        emailOtpScreen.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        emailOtpScreen.countText.setText(String.valueOf(emailOtpScreen.countdownMillis / 1000));
        // The label is left showing 60 once the countdown has ended.
        emailOtpScreen.countText.setText("60");
        emailOtpScreen.resendLayout.setVisibility(View.GONE);
        emailOtpScreen.resendOtpText.setVisibility(View.VISIBLE);
    }
}
