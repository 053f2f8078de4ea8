package requests;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.FlagsCallback2;
import com.fennotro.data.ResponseListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks which money-transfer services (DMT, AePS, micro-ATM) the member has already requested and
 * hands the three flags ("1" = requested) to the listener's onFlags, in that order.
 */
public final class FlagsRequestTask implements ResponseListener {
    /** The flags' endpoint. */
    public static final String URL = ApiUrls.BASE_URL + "api/money_transfer_status";
    private static final String[] KEYS = {"dmt", "aeps", "matm"};

    private final ApiRequestTask request;
    private final FlagsCallback2 listener;

    public FlagsRequestTask(Context context, Activity activity, HashMap<String, String> params, FlagsCallback2 listener, boolean showProgress) {
        this.listener = listener;
        request = new ApiRequestTask(context, activity, URL, params, this, showProgress);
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
            listener.onFlags(reply.optString(KEYS[0]).equals("1"), reply.optString(KEYS[1]).equals("1"), reply.optString(KEYS[2]).equals("1"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
