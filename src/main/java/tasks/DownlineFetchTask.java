package tasks;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultListener;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads the direct downline of a member (or of the user, without a member id): a JSON array of
 * {customer_id, customer_display_id, first_name, last_name, …}, handed as rows to the listener if it
 * is a ResultListener. Type 3 (the shop's home, on each return to it) loads the cart for the cart badge.
 */
public final class DownlineFetchTask implements ResponseListener {

    private final ApiRequestTask request;
    private final Object listener;

    public DownlineFetchTask(Context context, Activity activity, String memberId, Object listener, int type) {
        this(context, activity, listener, memberId, true, type);
    }

    public DownlineFetchTask(Context context, Activity activity, Object listener, boolean showProgress, int type) {
        this(context, activity, listener, null, showProgress, type);
    }

    private DownlineFetchTask(Context context, Activity activity, Object listener, String memberId, boolean showProgress, int type) {
        this.listener = listener;
        HashMap<String, String> params = new HashMap<>();
        if (memberId != null) {
            params.put("downline_customer", AppUtils.encrypt(memberId));
        }
        request = new ApiRequestTask(context, activity, type == 3 ? ApiUrls.CART : ApiUrls.DOWNLINE_REPORT, params, this, showProgress);
    }

    public void fetch() {
        request.send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        try {
            if (listener instanceof EcommerceFragmentNew) {
                OperatorListTask.showCartCount((EcommerceFragmentNew) listener, response);
            } else if (listener instanceof ResultListener) {
                ((ResultListener) listener).onListLoaded(OperatorListTask.rows(new JSONArray(response)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
