/*
 * Sign-up step that shows the verified number and passes the mobile number and referral code on to
 * email verification when Next is tapped.
 */
package com.fennotro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;

public class MobileNumberVerified extends AppCompatActivity {

    public String mobileNumber = "", referCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_verified);

        ViewUtils.setupButton((Button) findViewById(R.id.btnNext));
        Intent intent = getIntent();
        // Both extras must be present; if either is missing, both fields stay empty strings and
        // the empty strings are forwarded.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("ReferCode")) {
            mobileNumber = intent.getStringExtra("MobileNumber");
            referCode = intent.getStringExtra("ReferCode");
        }
    }

    /**
     * Bound from the layout, hence public with a View parameter.
     */
    public void onNextClick(View view) {
        Intent intent;
        intent = new Intent(MobileNumberVerified.this, CustomerEmailVerification.class);
        intent.putExtra("MobileNumber", mobileNumber);
        intent.putExtra("ReferCode", referCode);
        startActivity(intent);
        // finish() removes this step from the back stack.
        finish();
    }
}
