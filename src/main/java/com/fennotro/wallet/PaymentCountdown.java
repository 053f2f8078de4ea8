/*
 * Waiting screen for a collect-payment request: it shows the amount, UPI id, app name and app icon
 * passed in the starting Intent, and closes itself when a five-minute countdown ends.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;

public class PaymentCountdown extends AppCompatActivity {

    public CountdownView countdownView;
    public TextView amountText;
    public TextView upiIdText;
    public TextView appNameText;
    public ImageView appIcon;

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_countdown);

        getSupportActionBar().setTitle(R.string.collect_pay_request);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        countdownView = findViewById(R.id.countdownView);
        amountText = findViewById(R.id.tvAmount);
        upiIdText = findViewById(R.id.tvUPIID);
        appIcon = findViewById(R.id.ivApp);
        appNameText = findViewById(R.id.tvApp);

        // five minutes
        countdownView.start(300000L);
        Intent intent = getIntent();
        // All four extras must be present; otherwise the views keep their layout content while the
        // countdown still runs.
        if (intent.hasExtra("Amount") && intent.hasExtra("app") && intent.hasExtra("img") && intent.hasExtra("UPIID")) {
            amountText.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("Amount"));
            upiIdText.setText(intent.getStringExtra("UPIID"));
            appNameText.setText(intent.getStringExtra("app"));
            // The img extra is prefixed with qr/ before AppUtils.loadAppImage loads it into the
            // icon.
            AppUtils.loadAppImage(PaymentCountdown.this, appIcon, "qr/" + intent.getStringExtra("img"));
        }
        // When the countdown reaches zero, the activity finishes.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                finish();
            }
        });
    }
}
