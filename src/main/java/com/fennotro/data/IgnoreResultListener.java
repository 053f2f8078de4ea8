package com.fennotro.data;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

/**
 * The listener of a task whose outcome the app does not act on, such as removing the location
 * updates once a fix has arrived; a failure is only logged.
 */
public final class IgnoreResultListener implements OnCompleteListener, OnSuccessListener, OnFailureListener {
    @Override
    public void onComplete(Task task) {
    }

    @Override
    public void onSuccess(Object result) {
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
    }
}
