package tasks;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleListener;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.ResponseListener;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the recent recharges of a service (and its circles) for a recharge screen. The reply is
 * {"recharges": [{recharge_id, operator_id, operator_image, number, amount, date, status}],
 * "circles": [{id, name}]}; each part goes to the listener if it takes it (ListResultListener,
 * CircleListener). Type 2 (the shop's home) loads the cart instead, whose size the cart badge shows.
 */
public final class OperatorListTask implements ResponseListener {

    private final ApiRequestTask request;
    private final Object listener;

    public OperatorListTask(Context context, Activity activity, Object listener, HashMap<String, String> params, int type) {
        this(context, activity, listener, params, false, type);
    }

    public OperatorListTask(Context context, Activity activity, Object listener, boolean showProgress, int type) {
        this(context, activity, listener, new HashMap<>(), showProgress, type);
    }

    private OperatorListTask(Context context, Activity activity, Object listener, HashMap<String, String> params, boolean showProgress, int type) {
        this.listener = listener;
        request = new ApiRequestTask(context, activity, type == 2 ? ApiUrls.CART : ApiUrls.RECENT_RECHARGES, params, this, showProgress);
    }

    public void execute() {
        request.send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        try {
            if (listener instanceof EcommerceFragmentNew) {
                showCartCount((EcommerceFragmentNew) listener, response);
                return;
            }
            JSONObject reply = new JSONObject(response);
            if (listener instanceof CircleListener && reply.has("circles")) {
                ArrayList<Circle> circles = new ArrayList<>();
                JSONArray items = reply.getJSONArray("circles");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    circles.add(new Circle(item.getString("id"), item.getString("name")));
                }
                ((CircleListener) listener).onCircles(circles);
            }
            if (listener instanceof ListResultListener && reply.has("recharges")) {
                ((ListResultListener) listener).onList(rows(reply.getJSONArray("recharges")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The cart's size on the shop's cart badge (the reply is the cart's array of lines). */
    static void showCartCount(EcommerceFragmentNew fragment, String cart) throws JSONException {
        if (fragment.context != null) {
            fragment.cartCount = new JSONArray(cart).length();
            fragment.requireActivity().invalidateOptionsMenu();
        }
    }

    /** Each object of the array as a row of its keys and string values. */
    static ArrayList<HashMap<String, String>> rows(JSONArray items) throws JSONException {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            HashMap<String, String> row = new HashMap<>();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                row.put(key, item.getString(key));
            }
            rows.add(row);
        }
        return rows;
    }
}
