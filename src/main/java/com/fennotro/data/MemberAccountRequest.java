package com.fennotro.data;

import android.app.Activity;
import android.view.View;

import com.fennotro.profile.ReferAndEarn1;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two requests of the member's account, by type: 3 agrees to hold the referral amount
 * ({status "1"} shows the refer code on the ReferAndEarn1 screen, else {status, message}), 2 asks
 * for the state of the AEPS activation request ({status, message}, the message is shown).
 */
public final class MemberAccountRequest implements ResponseListener {
    /** Agreeing to hold the referral amount. */
    public static final String REFER_AMOUNT_FREEZE = ApiUrls.BASE_URL + "api/refer_amount_freeze";
    /** The state of the AEPS activation request. */
    public static final String AEPS_ACTIVATION_STATUS = ApiUrls.BASE_URL + "api/aeps_activation_status";

    private final Activity activity;
    private final Object listener;
    private final int type;
    private final ApiRequestTask request;

    public MemberAccountRequest(Activity context, Activity activity, Object listener, int type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
        request = new ApiRequestTask(context, activity, REFER_AMOUNT_FREEZE, new HashMap<>(), this, true);
    }

    public MemberAccountRequest(Activity activity, Object listener, boolean showProgress, int type) {
        this.activity = activity;
        this.listener = listener;
        this.type = type;
        request = new ApiRequestTask(activity, activity, AEPS_ACTIVATION_STATUS, new HashMap<>(), this, showProgress);
    }

    public void send() {
        request.send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            if (type == 3 && reply.getString("status").equals("1")) {
                ReferAndEarn1 screen = (ReferAndEarn1) listener;
                screen.referCodeLayout.setVisibility(View.VISIBLE);
                screen.confirmationLayout.setVisibility(View.GONE);
            } else {
                AppUtils.showToast(activity, reply.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
