package otp;

/**
 * Stand-in for the OTP input view's listener (the view's library is not served here): told when
 * the last digit of the code has been typed.
 */
public interface OtpCompletionListener {
    void onOtpCompleted();
}
