/*
 * Fetches the user's referral code and referral conditions, shows them as reward texts, and builds
 * a short Firebase dynamic link that carries the code for sharing. onCreate binds the views, fills
 * the app-name line and sends the REFER_AND_EARN request. The reply comes back through onResult,
 * which fills the code, cashback, minimum-amount and limit texts and decides whether the invite
 * area shows. onReferNowClick reads the code back from the referCode view, so it only yields a
 * usable link after onResult has set it. The share message and image URL from the reply are stored
 * in public fields rather than displayed.
 */
package com.fennotro.profile;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.DynamicLink;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ekyc.ReferralLinkListener;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.ResponseListener;


import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn extends AppCompatActivity implements ResponseListener {
    /** The share image's target, held here because Picasso holds a target only weakly. */
    public com.squareup.picasso.Target shareTarget;

    public TextView message, message1, message2, message3, referCode, referMessage;
    /**
     * Filled from conditions.refer_message and conditions.refer_image in onResult, and empty
     * strings until a successful reply arrives; nothing in this class reads them back.
     */
    public String referMessageText = "", imageUrl = "";
    public LinearLayout inviteLayout;
    public static final int ZERO = 0;

    public void onReferNowClick(View view) {
        Dialog progressDialog = new Dialog(ReferAndEarn.this);
        progressDialog.setContentView(R.layout.progress_dialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();

        String domain = getResources().getString(R.string.website_url);
        String link = "https://" + domain + "/refer?referrer=" + referCode.getText().toString().trim();

        DynamicLink.Builder dynamicLinkRequestBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();

        Uri uri = Uri.parse(link);
        dynamicLinkRequestBuilder.setLink(uri);
        dynamicLinkRequestBuilder.setDomainUriPrefix(AppConstants.DYNAMIC_LINK_DOMAIN);

        Bundle dynamicLinkParametersBundle = new Bundle();
        dynamicLinkParametersBundle.putString("apn","com.fennotro.bvmpe");
        dynamicLinkParametersBundle.putInt("amv",2);
        // The bundle only relays the package name and minimum version 2 into the AndroidParameters
        // builder; the bundle itself is not passed on.
        dynamicLinkRequestBuilder.setAndroidParameters(new DynamicLink.AndroidParameters.Builder(dynamicLinkParametersBundle.getString("apn")).setMinimumVersion(dynamicLinkParametersBundle.getInt("amv")).build());

        // Registering with the activity scopes the listener to it, so the Tasks API drops the
        // callback once the activity stops.
        dynamicLinkRequestBuilder.buildShortDynamicLink().addOnCompleteListener(ReferAndEarn.this, new ReferralLinkListener(this, progressDialog));
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String referCodeValue = jsonObject.getString("refer_code");
                // finish() does not end this method, so the conditions below are still read and
                // shown after an empty code.
                if (referCodeValue.equals("")) {
                    AppUtils.showToast(ReferAndEarn.this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCode.setText(referCodeValue);
                }
                JSONObject conditionsObject = jsonObject.getJSONObject("conditions");
                String maxRefer = conditionsObject.getString("max_refer");
                String minimumAmount = conditionsObject.getString("minimum_amount");
                String referMessageValue = conditionsObject.getString("refer_message");
                String referImageValue = conditionsObject.getString("refer_image");
                String cashbackAmount = conditionsObject.getString("cashback_amount");
                // When is_flat_percent is absent, it defaults to SECOND_CODE's string, which picks
                // the refer_msg_4 wording below; any other value picks refer_msg_7 with a percent
                // sign appended.
                String isFlatPercent = OptionCodes.SECOND_CODE.toString();
                if (conditionsObject.has("is_flat_percent")) {
                    isFlatPercent = conditionsObject.getString("is_flat_percent");
                }

                referMessageText = referMessageValue;
                imageUrl = referImageValue;

                // An unparsable amount falls back to zero instead of aborting the whole update;
                // for example, cashback_amount "abc" shows as "0".
                BigDecimal cashbackAmountDecimal;
                try {
                    cashbackAmountDecimal = new BigDecimal(cashbackAmount);
                } catch (Exception ignored) {
                    cashbackAmountDecimal = BigDecimal.ZERO;
                }
                // stripTrailingZeros turns "50.00" into 50 and "1.50" into 1.5. toPlainString is
                // needed because "100" stripped becomes 1E+2 and would otherwise print in exponent
                // form.
                BigDecimal cashbackAmountStripTrailingZeros = cashbackAmountDecimal.stripTrailingZeros();
                BigDecimal accountBalanceDecimal;
                try {
                    accountBalanceDecimal = new BigDecimal(minimumAmount);
                } catch (Exception ignored) {
                    accountBalanceDecimal = BigDecimal.ZERO;
                }
                BigDecimal minimumBalanceStripTrailingZeros = accountBalanceDecimal.stripTrailingZeros();
                String cashbackAmountPlainString = getResources().getString(R.string.rupee) + " " + cashbackAmountStripTrailingZeros.toPlainString();
                message.setText(getResources().getString(R.string.refer_msg_1, cashbackAmountPlainString));
                message2.setText(getResources().getString(R.string.refer_msg_3, minimumBalanceStripTrailingZeros.toPlainString()));
                if (isFlatPercent.equals(OptionCodes.SECOND_CODE.toString())) {
                    message3.setText(getResources().getString(R.string.refer_msg_4, cashbackAmountStripTrailingZeros.toPlainString()));
                } else {
                    message3.setText(getResources().getString(R.string.refer_msg_7, cashbackAmountStripTrailingZeros.toPlainString() + "%"));
                }

                String referCount = jsonObject.getString("refer_count");

                // A count that fails to parse stays 0. With max_refer "10" and refer_count "3",
                // the invite layout shows. At "10" and "10", or when max_refer does not parse and
                // the limit is 0, it is hidden.
                int referLimit = 0, userReferCount = 0;
                try {
                    referLimit = Integer.parseInt(maxRefer);
                } catch (Exception ignore) {}

                try {
                    userReferCount = Integer.parseInt(referCount);
                } catch (Exception ignore) {}

                if (userReferCount < referLimit) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }

                // Uses the raw max_refer string, so a non-numeric value is shown exactly as sent
                // even though it counted as 0 above.
                referMessage.setText(getResources().getString(R.string.refer_msg_5) + " " + maxRefer + " " + getResources().getString(R.string.refer_msg_6));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        message = findViewById(R.id.tvMessage);
        message1 = findViewById(R.id.tvMessage1);
        message2 = findViewById(R.id.tvMessage2);
        message3 = findViewById(R.id.tvMessage3);
        referCode = findViewById(R.id.tvReferCode);
        referMessage = findViewById(R.id.tvReferMessage);
        inviteLayout = findViewById(R.id.invite_layout);

        message1.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        new ApiRequestTask(ReferAndEarn.this, ReferAndEarn.this, ApiUrls.REFER_AND_EARN, new HashMap<>(), ReferAndEarn.this, Boolean.TRUE).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back as the Back key would, then returns whatever the superclass reports.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
