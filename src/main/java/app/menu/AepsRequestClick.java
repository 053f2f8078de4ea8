package app.menu;

import android.app.Activity;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.PaymentDataListener;
import com.fennotro.data.ResponseListener;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The AePS tile of MoneyTransferAEPS and MoneyTransferAEPS2: fetches the member's Eko AePS keys
 * and hands them to the screen's onDataReceived, which opens Eko's AePS screen with them. The
 * reply holds secret_key, secret_key_timestamp, developer_key, initiator_id, callback_url,
 * user_code and initiator_logo_url.
 */
public final class AepsRequestClick implements View.OnClickListener, ResponseListener {
    /** The Eko AePS keys endpoint. */
    public static final String URL = ApiUrls.BASE_URL + "api/eko_aeps_credentials";

    /** A screen that is a PaymentDataListener. */
    public final Activity activity;

    public AepsRequestClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        new ApiRequestTask(activity, activity, URL, new HashMap<>(), this, true).send();
    }

    @Override
    public final void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        try {
            JSONObject keys = new JSONObject(response);
            ((PaymentDataListener) activity).onDataReceived(keys.getString("secret_key"), keys.getString("secret_key_timestamp"),
                    keys.getString("developer_key"), keys.getString("initiator_id"), keys.getString("callback_url"),
                    keys.getString("user_code"), keys.getString("initiator_logo_url"));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(activity, activity.getResources().getString(R.string.error_msg));
        }
    }
}
