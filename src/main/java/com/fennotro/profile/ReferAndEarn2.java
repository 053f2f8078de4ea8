/*
 * Fetches the user's referral code, displays it, and builds a short Firebase dynamic link carrying
 * it for sharing. onCreate binds the three views, fills the app-name line, styles the invite
 * layout and sends the REFER_AND_EARN request. onResult sets the code and stores the share message
 * and image URL from the conditions. onReferNowClick reads the code back from the referCode view,
 * so it needs onResult to have set it first.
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

import app.ekyc.ReferAndEarn2LinkCallback;

import com.fennotro.AppConstants;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;


import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn2 extends AppCompatActivity implements ResponseListener {
    /** The share image's target, held here because Picasso holds a target only weakly. */
    public com.squareup.picasso.Target shareTarget;

    public TextView message1, referCode;
    /**
     * Filled from conditions.refer_message and conditions.refer_image in onResult, and empty
     * strings until a successful reply arrives; nothing in this class reads them back.
     */
    public String referMessageText = "", imageUrl = "";
    public LinearLayout inviteLayout;
    public static final int ZERO = 0;

    public void onReferNowClick(View view) {
        Dialog progressDialog = new Dialog(ReferAndEarn2.this);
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
        dynamicLinkRequestBuilder.buildShortDynamicLink().addOnCompleteListener(ReferAndEarn2.this, new ReferAndEarn2LinkCallback(this, progressDialog));
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String referCodeValue = jsonObject.getString("refer_code");
                // finish() does not end this method, so the share message and image URL are still
                // stored after an empty code.
                if (referCodeValue.equals("")) {
                    AppUtils.showToast(ReferAndEarn2.this, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    referCode.setText(referCodeValue);
                }
                JSONObject conditionsObject = jsonObject.getJSONObject("conditions");
                String referMessageValue = conditionsObject.getString("refer_message");
                String referImageValue = conditionsObject.getString("refer_image");

                referMessageText = referMessageValue;
                imageUrl = referImageValue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn2);

        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        inviteLayout = findViewById(R.id.invite_layout);
        message1 = findViewById(R.id.tvMessage1);
        referCode = findViewById(R.id.tvReferCode);

        message1.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        ViewUtils.styleView(inviteLayout);

        new ApiRequestTask(ReferAndEarn2.this, ReferAndEarn2.this, ApiUrls.REFER_AND_EARN, new HashMap<>(), ReferAndEarn2.this, Boolean.TRUE).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back as the Back key would, then returns whatever the superclass reports.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
