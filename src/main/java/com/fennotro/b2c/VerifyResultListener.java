package com.fennotro.b2c;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

import m6.c_2;
import m6.g_2;

public final class VerifyResultListener implements c_2<Object> {

    public final UserRegVerifyOTP verifyActivity;

    public VerifyResultListener(UserRegVerifyOTP activity) {
        verifyActivity = activity;
    }

    @Override
    public void r(@NonNull g_2<Object> task) {
        if (task.r()) {
            verifyActivity.setResult(AppCompatActivity.RESULT_OK, new Intent(verifyActivity, UserRegistration.class));
            verifyActivity.finish();
        }
        else {
            if (task.m() instanceof FirebaseAuthInvalidCredentialsException)
                AppUtils.showToast(verifyActivity, verifyActivity.getResources().getString(R.string.invalid_code));
        }
    }
}
