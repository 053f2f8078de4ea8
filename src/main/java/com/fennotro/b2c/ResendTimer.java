/*
 * Counts down the OTP resend wait once per second, showing the remaining whole seconds in the
 * verification screen's count text. When it finishes, it hides the countdown and shows the resend
 * button.
 */
package com.fennotro.b2c;

import android.os.CountDownTimer;
import android.view.View;

public final class ResendTimer extends CountDownTimer {

    public final UserRegVerifyOTP verifyActivity;

    public ResendTimer(UserRegVerifyOTP activity, long millisInFuture) {
        super(millisInFuture, 1000L);
        verifyActivity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59500 ms left shows as 59.
        verifyActivity.countText.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        verifyActivity.countText.setText(String.valueOf(verifyActivity.timeoutMillis / 1000));
        verifyActivity.countText.setText("60");
        verifyActivity.resendLayout.setVisibility(View.GONE);
        verifyActivity.resendButton.setVisibility(View.VISIBLE);
    }
}
