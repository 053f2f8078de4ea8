/*
 * Handles the outcome of a Firebase sign-in with the OTP credential. Success sets RESULT_OK on the
 * verification screen and finishes it, which UserRegistration picks up in onActivityResult under
 * request code 1234. Failure keeps the screen open and shows a toast.
 */
package com.fennotro.b2c;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;


public final class VerifyResultListener implements OnCompleteListener<Object> {

    public final UserRegVerifyOTP verifyActivity;

    public VerifyResultListener(UserRegVerifyOTP activity) {
        verifyActivity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Object> task) {
        if (task.isSuccessful()) {
            verifyActivity.setResult(AppCompatActivity.RESULT_OK, new Intent(verifyActivity, UserRegistration.class));
            verifyActivity.finish();
        }
        else {
            // Invalid credentials show the invalid-code text. Otherwise the toast shows the
            // exception's localized message, or String.valueOf of the exception, which gives
            // "null" when there is none.
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException)
                AppUtils.showToast(verifyActivity, verifyActivity.getResources().getString(R.string.invalid_code));
            else if (task.getException() != null && task.getException().getLocalizedMessage() != null)
                AppUtils.showToast(verifyActivity, task.getException().getLocalizedMessage());
            else
                AppUtils.showToast(verifyActivity, String.valueOf(task.getException()));
        }
    }
}
