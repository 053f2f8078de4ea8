/*
 * Counts down the OTP resend wait on the verification screen, showing whole seconds left on each
 * tick. When it finishes, it hides the resend layout and shows the resend text.
 */
package com.fennotro.other_services;

import android.os.CountDownTimer;
import android.view.View;

public final class VerifyOtpCountdownTimer extends CountDownTimer {
    public final VerifyFirebaseMobileOTP verifyFirebaseMobileOTP;

    public VerifyOtpCountdownTimer(VerifyFirebaseMobileOTP verifyFirebaseMobileOTP, long j) {
        // Ticks every 1000 ms until the given total runs out. Integer division drops the
        // remainder, so 59,400 ms left shows as 59.
        super(j, 1000L);
        this.verifyFirebaseMobileOTP = verifyFirebaseMobileOTP;
    }

    @Override
    public final void onTick(long j) {
        this.verifyFirebaseMobileOTP.countText.setText(String.valueOf(j / 1000L));
    }

    @Override
    public final void onFinish() {
        VerifyFirebaseMobileOTP activity = this.verifyFirebaseMobileOTP;
        activity.countText.setText(String.valueOf(activity.timeoutMillis.longValue() / 1000L));
        // The fixed text "60" replaces the value just set from timeoutMillis, so the field ends up
        // showing 60.
        activity.countText.setText("60");
        activity.resendLayout.setVisibility(View.GONE);
        activity.resendOtpText.setVisibility(View.VISIBLE);
    }
}
