package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the member's seven service flags and hands them to the listener in this order: credit,
 * debit, create_package, edit_package, point, point_conversion, point_for_recharge ("1" = on).
 */
public final class MemberFlagsRequest implements ResponseListener {
    /** The flags' endpoint. */
    public static final String URL = ApiUrls.BASE_URL + "api/member_flags";
    private static final String[] KEYS = {"credit", "debit", "create_package", "edit_package", "point", "point_conversion", "point_for_recharge"};

    private final ApiRequestTask request;
    private final FlagsCallback listener;

    /** {@code type} is the request's kind (4, the flags). */
    public MemberFlagsRequest(Context context, int type, Activity activity, FlagsCallback listener) {
        this.listener = listener;
        request = new ApiRequestTask(context, activity, URL, new HashMap<>(), this, false);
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
            Boolean[] flags = new Boolean[KEYS.length];
            for (int i = 0; i < KEYS.length; i++) {
                flags[i] = reply.optString(KEYS[i]).equals("1");
            }
            listener.onFlagsChanged(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5], flags[6]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
