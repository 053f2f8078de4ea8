/*
 * Stand-in for the Teldevik onboarding SDK's screen (a provider's own SDK, not to be had here): it says that the
 * provider's onboarding is not available on this device and returns to the caller as the SDK does on cancel
 * (RESULT_CANCELED, no data), by its button or Back.
 */
package com.teldevik.onboardinglib.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Teldevik onboarding is not available on this device.");
        root.addView(message);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);
    }
}
