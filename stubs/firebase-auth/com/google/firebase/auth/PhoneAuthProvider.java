/*
 * Stand-in for Firebase Authentication's phone verification (firebase-auth is not served here, and no SMS can be sent
 * from this host). verifyPhoneNumber "sends" a code and reports onCodeSent with a new verification id; the code is the
 * setting fennotro.sms.code (a system property) when given, else six random digits written to the log under the tag
 * "SMS", as if the phone had received them. A number that is not "+" and 8 to 15 digits fails with
 * FirebaseAuthInvalidCredentialsException. No code is read from the phone here, so the auto-retrieval timeout is not used.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";
    /** The setting that gives the code every verification "sends". */
    public static final String CODE_SETTING = "fennotro.sms.code";

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Handed to onCodeSent; passing it back asks for the code to be sent again. */
    public static class ForceResendingToken {
        private final String phoneNumber;

        ForceResendingToken(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        if (phoneNumber == null || !phoneNumber.matches("\\+\\d{8,15}")) {
            mainHandler.post(() -> callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                    "ERROR_INVALID_PHONE_NUMBER", "The phone number is not in E.164 form: " + phoneNumber)));
            return;
        }
        String code = System.getProperty(CODE_SETTING);
        if (code == null || code.isEmpty()) {
            code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        }
        String verificationId = UUID.randomUUID().toString();
        sentCodes.put(verificationId, code);
        Log.i("SMS", "To " + phoneNumber + ": your verification code is " + code);
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken(phoneNumber)));
    }

    boolean matches(PhoneAuthCredential credential) {
        String sent = credential.getVerificationId() == null ? null : sentCodes.get(credential.getVerificationId());
        return sent != null && sent.equals(credential.getSmsCode());
    }
}
