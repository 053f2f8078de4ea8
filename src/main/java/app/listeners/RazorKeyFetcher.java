/*
 * Reads razor_key from a JSON reply and passes it to the stored RazorpayCheckoutOpener through
 * openCheckout. The constructor keeps only that opener. A reply that is not valid JSON, or that
 * lacks the key, only prints a stack trace and never opens checkout.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;

import com.fennotro.payment_gateway.razorpay.RazorpayCheckoutOpener;
import com.fennotro.data.ResponseListener;

import java.util.HashMap;

import org.json.JSONObject;

public final class RazorKeyFetcher implements ResponseListener {
    public final RazorpayCheckoutOpener listener;

    public RazorKeyFetcher(Context context, Activity activity, String url, HashMap<String, String> map, RazorpayCheckoutOpener listener, Boolean showProgress) {
        this.listener = listener;
    }

    @Override
    public final void onResult(final String result, final boolean error) {
        // When error is true nothing is parsed and openCheckout is not called.
        if (!error) {
            try {
                final JSONObject jsonObject = new JSONObject(result);
                final String razorKey = jsonObject.getString("razor_key");
                listener.openCheckout(razorKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
