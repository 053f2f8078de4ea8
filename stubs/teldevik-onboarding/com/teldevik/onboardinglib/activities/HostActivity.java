/*
 * Stand-in for the Teldevik onboarding SDK's screen (a provider's own SDK, not to be had here): it says that the
 * provider's onboarding is not available on this device and, by its button or Back, returns that outcome to the
 * caller as an onboarding that did not succeed (RESULT_OK with status false, response 0 and the message).
 */
package com.teldevik.onboardinglib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = "Teldevik onboarding is not available on this device.";
        setResult(RESULT_OK, new Intent().putExtra("status", false).putExtra("response", 0).putExtra("message", text));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(text);
        root.addView(message);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }
}
