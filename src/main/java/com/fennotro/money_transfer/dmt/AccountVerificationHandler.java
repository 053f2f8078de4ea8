package com.fennotro.money_transfer.dmt;

import android.content.Context;

import com.fennotro.data.AppUtils;
import com.fennotro.data.Callback;
import com.fennotro.data.ResponseListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's own handler of the beneficiary account verification reply (status, message and, when
 * status is "1", bene_name: the account holder's name, which fills the beneficiary name field).
 */
public final class AccountVerificationHandler implements ResponseListener {
    public final Context context;
    /** The screen that sends the request. */
    public final Callback callback;
    public final DMTAddBeneficiary screen;
    public final HashMap<String, String> userData;

    public AccountVerificationHandler(Context context, Callback callback, DMTAddBeneficiary screen, HashMap<String, String> userData) {
        this.context = context;
        this.callback = callback;
        this.screen = screen;
        this.userData = userData;
    }

    @Override
    public void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        try {
            JSONObject reply = new JSONObject(response);
            AppUtils.showToast(context, reply.getString("message"));
            if (reply.getString("status").equals("1")) {
                screen.beneficiaryName.setText(reply.getString("bene_name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
