/*
 * Fetches the device's messaging token, stores it in AppUtils.deviceToken, then either logs out or
 * sends the token to the server and picks the next screen from the reply. fetchTokenAndNavigate
 * keeps the context and activity in fields and starts the asynchronous request. Its completion
 * listener passes this object to ApiRequestTask as the listener, so onResult runs later and reads
 * those same fields. onResult therefore depends on fetchTokenAndNavigate having run first.
 */
package com.fennotro.data;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fennotro.EnterPIN;
import com.fennotro.HomeActivity;

import java.util.HashMap;

public final class FirebaseTokenLauncher implements ResponseListener {
    public Context context;
    public Activity activity;
    /**
     * Boxed flags that onResult unboxes, so they must be non-null.
     */
    public final Boolean skipPin;
    public final Boolean fromNotification;
    /**
     * Stays empty with the two-argument constructor, so no comparison with a saved token takes
     * place; a null passed to the three-argument constructor would throw at equals.
     */
    public String savedToken = "";

    public FirebaseTokenLauncher(Boolean skipPin, Boolean fromNotification) {
        this.skipPin = skipPin;
        this.fromNotification = fromNotification;
    }

    public FirebaseTokenLauncher(Boolean skipPin, Boolean fromNotification, String savedToken) {
        this.skipPin = skipPin;
        this.fromNotification = fromNotification;
        this.savedToken = savedToken;
    }

    public final void fetchTokenAndNavigate(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public final void onComplete(Task<String> task) {
                    // onComplete runs on failure as well: the home screen opens and this activity
                    // closes without any PIN check, while TokenFailureListener separately prints
                    // the error.
                    if (!task.isSuccessful()) {
                        context.startActivity(new Intent(context, HomeActivity.class));
                        activity.finish();
                    } else {
                        String token = task.getResult();
                        AppUtils.deviceToken = token;
                        // A saved token that differs from the current one is not sent to the server
                        if (!savedToken.equals("") && !savedToken.equals("null") && !savedToken.equals(token)) {
                            // Example: saved "abc" and fetched "xyz" give logout and no request;
                            // saved "" or "null" skips this branch and goes to registration.
                            AppUtils.logout(context);
                            return;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("firebase_token", AppUtils.encrypt(token));
                        new ApiRequestTask(context, activity, ApiUrls.firebaseToken, map, FirebaseTokenLauncher.this, Boolean.FALSE).send();
                    }
                }
            }).addOnFailureListener(new TokenFailureListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResult(String result, boolean status) {
        // When status is true nothing happens: no screen opens and the activity stays.
        if (!status) {
            // fromNotification is checked first, so it overrides skipPin.
            if (fromNotification) {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("IsNotification", fromNotification);
                context.startActivity(intent);
            } else if (!skipPin) {
                SharedPreferences pin = context.getSharedPreferences("login_pin_pref", Context.MODE_PRIVATE);
                // A missing login_pin key is handled like a stored true: both open EnterPIN with
                // isLogin set.
                if (!pin.contains("login_pin")) {
                    Intent intent = new Intent(context, EnterPIN.class);
                    intent.putExtra("isLogin", true);
                    context.startActivity(intent);
                    // Returning here skips activity.finish(), so the current activity stays under
                    // EnterPIN.
                    return;
                } else if (pin.getBoolean("login_pin", false)) {
                    Intent intent = new Intent(context, EnterPIN.class);
                    intent.putExtra("isLogin", true);
                    context.startActivity(intent);
                    return;
                } else {
                    Intent intent = new Intent(context, HomeActivity.class);
                    context.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(context, HomeActivity.class);
                context.startActivity(intent);
            }
            activity.finish();
        }
    }
}
