/*
 * Runs a one-second countdown for the OTP screen and writes the whole seconds left into its
 * counter text. When time runs out it resets the counter to the full timeout and swaps the resend
 * layout for the resend link.
 */
package com.fennotro;

import android.os.CountDownTimer;
import android.view.View;

public final class OtpCountDownTimer extends CountDownTimer {
    public final CustomerVerifyMobileOTP otp;

    @Override
    public void onFinish() {
        otp.countText.setText(String.valueOf(otp.timeoutMillis.longValue() / 1000));
        otp.timerStatus = CustomerVerifyMobileOTP.TimerStatus.STARTED;
        otp.resendLayout.setVisibility(View.GONE);
        otp.resendText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTick(long l) {
        // Integer division truncates, so 59500 ms left shows 59.
        otp.countText.setText(String.valueOf(l / 1000));
    }

    public OtpCountDownTimer(CustomerVerifyMobileOTP customerVerifyMobileOTP, long otpTimeoutMillis) {
        super(otpTimeoutMillis, 1000L);
        otp = customerVerifyMobileOTP;
    }
}
