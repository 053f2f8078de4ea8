package com.google.android.gms.internal.firebase_auth_api;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleListener;
import com.fennotro.data.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the telecom circles (reply: an array of {id, name}) and hands them to the listener.
 */
public final class ma_2 implements ResponseListener {
    private final ApiRequestTask request;
    private final CircleListener listener;

    /** {@code type} is the request's kind (6, the circle list). */
    public ma_2(Context context, int type, Activity activity, CircleListener listener) {
        this.listener = listener;
        request = new ApiRequestTask(context, activity, ApiUrls.GET_STATES, new HashMap<>(), this, true);
    }

    public void b() {
        request.send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        try {
            JSONArray items = new JSONArray(response);
            ArrayList<Circle> circles = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                circles.add(new Circle(item.getString("id"), item.getString("name")));
            }
            listener.onCircles(circles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
