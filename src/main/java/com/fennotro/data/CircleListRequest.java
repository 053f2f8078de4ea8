/*
 * Constructing the object builds the request, and send starts it. The request task then calls
 * onResult, which turns the reply into Circle objects. The list is passed on only when the whole
 * reply parses.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the telecom circles (reply: an array of {id, name}) and hands them to the listener.
 */
public final class CircleListRequest implements ResponseListener {
    private final ApiRequestTask request;
    private final CircleListener listener;

    /** {@code type} is the request's kind (6, the circle list). */
    public CircleListRequest(Context context, int type, Activity activity, CircleListener listener) {
        this.listener = listener;
        // The request carries no parameters.
        request = new ApiRequestTask(context, activity, ApiUrls.GET_STATES, new HashMap<>(), this, true);
    }

    public void send() {
        request.send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        // Unlike the bank loaders, a parse error drops the whole list. The listener is not called
        // at all, either on a failed request or on bad JSON.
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
