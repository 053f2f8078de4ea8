/*
 * Fetches the user's referral code and seven-level reward conditions, shows each level's reward as
 * a percentage or a rupee amount, and builds a short Firebase dynamic link carrying the code.
 * onCreate binds the views, hides both the refer-code and confirmation layouts, and sends the
 * REFER_AND_EARN request. onResult fills the texts, stores the refer count, and uses
 * refer_amount_freeze to reveal one of those two layouts. With freeze "1" the member-account
 * request is sent at once; otherwise it is sent only when onAgreeClick runs. onReferNowClick reads
 * the code back from the referCode view, so it depends on onResult having set it first.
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
import androidx.appcompat.widget.AppCompatButton;

import app.ekyc.ReferAndEarnLinkCallback;

import com.fennotro.data.MemberAccountRequest;
import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DataMarker;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;


import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn1 extends AppCompatActivity implements ResponseListener, DataMarker {
    /** The share image's target, held here because Picasso holds a target only weakly. */
    public com.squareup.picasso.Target shareTarget;

    public TextView message1, message2, referCode, level1, level2, level3, level4, level5, level6, level7, freezeAmount, referMessage;
    /**
     * Filled from conditions.refer_message and conditions.refer_image in onResult, and empty
     * strings until a reply gets that far; nothing in this class reads them back.
     */
    public String referMessageText = "", imageUrl = "";
    public LinearLayout inviteLayout, referCodeLayout, confirmationLayout;
    public AppCompatButton yesButton;
    /**
     * The last parsed refer_count. It is 0 before any reply and whenever the value does not parse.
     * Unlike the refer limit, it stays on the activity after onResult returns.
     */
    public int referCount = 0;
    public static final int ZERO = 0;

    public void onReferNowClick(View view) {
        Dialog progressDialog = new Dialog(ReferAndEarn1.this);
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
        dynamicLinkRequestBuilder.buildShortDynamicLink().addOnCompleteListener(ReferAndEarn1.this, new ReferAndEarnLinkCallback(this, progressDialog));
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String referCodeValue = jsonObject.getString("refer_code");
                // An empty code shows a toast and finishes the activity, and nothing further is
                // parsed or updated.
                if (referCodeValue.equals("")) {
                    AppUtils.showToast(ReferAndEarn1.this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                    return;
                } else {
                    referCode.setText(referCodeValue);
                }
                JSONObject conditionsObject = jsonObject.getJSONObject("conditions");
                String maxRefer = conditionsObject.getString("max_refer");
                String minimumAmount = conditionsObject.getString("minimum_amount");
                String referMessageValue = conditionsObject.getString("refer_message");
                String referImageValue = conditionsObject.getString("refer_image");
                String isFlatPercent = conditionsObject.getString("is_flat_percent");
                String cashbackAmount1 = conditionsObject.getString("level_1");
                String cashbackAmount2 = conditionsObject.getString("level_2");
                String cashbackAmount3 = conditionsObject.getString("level_3");
                String cashbackAmount4 = conditionsObject.getString("level_4");
                String cashbackAmount5 = conditionsObject.getString("level_5");
                String cashbackAmount6 = conditionsObject.getString("level_6");
                String cashbackAmount7 = conditionsObject.getString("level_7");
                String referConditionText = conditionsObject.getString("refer_condition");

                referMessageText = referMessageValue;
                imageUrl = referImageValue;

                // An unparsable minimum_amount becomes zero; "500.00" displays as "500".
                BigDecimal minimumAmountDecimal;
                try{
                    minimumAmountDecimal = new BigDecimal(minimumAmount);
                }catch(Exception ignored){
                    minimumAmountDecimal = BigDecimal.ZERO;
                }
                BigDecimal minimumBalanceStripTrailingZeros = minimumAmountDecimal.stripTrailingZeros();
                message2.setText(getResources().getString(R.string.refer_msg_3, minimumBalanceStripTrailingZeros.toPlainString()));
                // The refer_condition text is shown exactly as sent, with no number formatting.
                freezeAmount.setText(referConditionText);

                // Each level parses on its own, so one bad value shows as "0" without affecting
                // the other six.
                BigDecimal cashbackAmountDecimal1,cashbackAmountDecimal2,cashbackAmountDecimal3,cashbackAmountDecimal4,cashbackAmountDecimal5,cashbackAmountDecimal6,cashbackAmountDecimal7;
                try{ cashbackAmountDecimal1 = new BigDecimal(cashbackAmount1); }catch(Exception ignored){ cashbackAmountDecimal1 = BigDecimal.ZERO;}
                try{ cashbackAmountDecimal2 = new BigDecimal(cashbackAmount2); }catch(Exception ignored){ cashbackAmountDecimal2 = BigDecimal.ZERO;}
                try{ cashbackAmountDecimal3 = new BigDecimal(cashbackAmount3); }catch(Exception ignored){ cashbackAmountDecimal3 = BigDecimal.ZERO;}
                try{ cashbackAmountDecimal4 = new BigDecimal(cashbackAmount4); }catch(Exception ignored){ cashbackAmountDecimal4 = BigDecimal.ZERO;}
                try{ cashbackAmountDecimal5 = new BigDecimal(cashbackAmount5); }catch(Exception ignored){ cashbackAmountDecimal5 = BigDecimal.ZERO;}
                try{ cashbackAmountDecimal6 = new BigDecimal(cashbackAmount6); }catch(Exception ignored){ cashbackAmountDecimal6 = BigDecimal.ZERO;}
                try{ cashbackAmountDecimal7 = new BigDecimal(cashbackAmount7); }catch(Exception ignored){ cashbackAmountDecimal7 = BigDecimal.ZERO;}

                String level1Text, level2Text, level3Text, level4Text, level5Text, level6Text, level7Text;
                // A value equal to FIRST_CODE's string marks all seven levels as percentages, so
                // level_1 "2.50" becomes "2.5%". Any other value prefixes the rupee string and a
                // space to 2.5 instead.
                if (isFlatPercent.equals(OptionCodes.FIRST_CODE.toString())) {
                    level1Text = cashbackAmountDecimal1.stripTrailingZeros().toPlainString() + "%";
                    level2Text = cashbackAmountDecimal2.stripTrailingZeros().toPlainString() + "%";
                    level3Text = cashbackAmountDecimal3.stripTrailingZeros().toPlainString() + "%";
                    level4Text = cashbackAmountDecimal4.stripTrailingZeros().toPlainString() + "%";
                    level5Text = cashbackAmountDecimal5.stripTrailingZeros().toPlainString() + "%";
                    level6Text = cashbackAmountDecimal6.stripTrailingZeros().toPlainString() + "%";
                    level7Text = cashbackAmountDecimal7.stripTrailingZeros().toPlainString() + "%";
                } else {
                    level1Text = getResources().getString(R.string.rupee) + " " + cashbackAmountDecimal1.stripTrailingZeros().toPlainString();
                    level2Text = getResources().getString(R.string.rupee) + " " + cashbackAmountDecimal2.stripTrailingZeros().toPlainString();
                    level3Text = getResources().getString(R.string.rupee) + " " + cashbackAmountDecimal3.stripTrailingZeros().toPlainString();
                    level4Text = getResources().getString(R.string.rupee) + " " + cashbackAmountDecimal4.stripTrailingZeros().toPlainString();
                    level5Text = getResources().getString(R.string.rupee) + " " + cashbackAmountDecimal5.stripTrailingZeros().toPlainString();
                    level6Text = getResources().getString(R.string.rupee) + " " + cashbackAmountDecimal6.stripTrailingZeros().toPlainString();
                    level7Text = getResources().getString(R.string.rupee) + " " + cashbackAmountDecimal7.stripTrailingZeros().toPlainString();

                }

                level1.setText(level1Text);
                level2.setText(level2Text);
                level3.setText(level3Text);
                level4.setText(level4Text);
                level5.setText(level5Text);
                level6.setText(level6Text);
                level7.setText(level7Text);

                String referCount = jsonObject.getString("refer_count");
                // Read with getString like the other keys, so a reply without it throws before the
                // layouts are chosen and both stay hidden.
                String referAmountFreeze = jsonObject.getString("refer_amount_freeze");

                int referLimit = 0;
                try {
                    referLimit = Integer.parseInt(maxRefer);
                } catch (Exception ignore) {}

                // The local referCount String shadows the field, so the field must be written
                // through this. A value such as "3.0" fails parseInt and resets the count to 0.
                try {
                    this.referCount = Integer.parseInt(referCount);
                } catch (Exception ignore) {
                    this.referCount = 0;
                }

                // With max_refer "7", a count of 6 shows the invite layout and a count of 7 hides
                // it. If max_refer fails to parse, the limit is 0 and any non-negative count hides
                // it.
                if (this.referCount < referLimit) {
                    inviteLayout.setVisibility(View.VISIBLE);
                } else {
                    inviteLayout.setVisibility(View.GONE);
                }

                // Uses the raw max_refer string, so a non-numeric value is shown as sent even
                // though it counted as 0 above.
                referMessage.setText(getResources().getString(R.string.refer_msg_5) + " " + maxRefer + " " + getResources().getString(R.string.refer_msg_6));

                // Only the exact string "1" counts here. It shows the code layout, hides the
                // confirmation and sends the member-account request with 3 right away. "0", "true"
                // or anything else shows the confirmation layout and leaves that request to
                // onAgreeClick.
                if (referAmountFreeze.equals("1")) {
                    referCodeLayout.setVisibility(View.VISIBLE);
                    confirmationLayout.setVisibility(View.GONE);
                    new MemberAccountRequest(ReferAndEarn1.this, ReferAndEarn1.this, ReferAndEarn1.this, 3).send();
                } else {
                    referCodeLayout.setVisibility(View.GONE);
                    confirmationLayout.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the same member-account request, with 3, that onResult sends when refer_amount_freeze
     * is "1"; the layouts are not touched here.
     */
    public void onAgreeClick(View view) {
        new MemberAccountRequest(ReferAndEarn1.this, ReferAndEarn1.this, ReferAndEarn1.this, 3).send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn1);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        message1 = findViewById(R.id.tvMessage1);
        message2 = findViewById(R.id.tvMessage2);
        referCode = findViewById(R.id.tvReferCode);
        level1 = findViewById(R.id.tvLevel1);
        level2 = findViewById(R.id.tvLevel2);
        level3 = findViewById(R.id.tvLevel3);
        level4 = findViewById(R.id.tvLevel4);
        level5 = findViewById(R.id.tvLevel5);
        level6 = findViewById(R.id.tvLevel6);
        level7 = findViewById(R.id.tvLevel7);
        freezeAmount = findViewById(R.id.tvFreezeAmount);
        referMessage = findViewById(R.id.tvReferMessage);
        inviteLayout = findViewById(R.id.invite_layout);
        referCodeLayout = findViewById(R.id.referCodeLayout);
        confirmationLayout = findViewById(R.id.confirmationLayout);
        yesButton = findViewById(R.id.btnYes);

        // Both layouts start hidden so neither shows before onResult picks one. If the request
        // fails, or its reply throws before the freeze check, both stay hidden.
        referCodeLayout.setVisibility(View.GONE);
        confirmationLayout.setVisibility(View.GONE);

        message1.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        new ApiRequestTask(ReferAndEarn1.this, ReferAndEarn1.this, ApiUrls.REFER_AND_EARN, new HashMap<>(), ReferAndEarn1.this, Boolean.TRUE).send();

        ViewUtils.styleView(yesButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back as the Back key would, then returns whatever the superclass reports.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
