/*
 * Runs one of two server calls chosen by mode and handles the reply in the same object. Mode 0
 * posts a money transfer request and reports the outcome to a StatusCallback2. Any other mode asks
 * for a product's review count and hands it to a ReviewActivity. Build the handler, then call
 * submit(); it passes itself to ApiRequestTask as the listener, so the reply comes back through
 * onResult. payload and target must match the mode, because both are cast without checks.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.ReviewActivity;
import com.fennotro.ecommerce.data.DeliveryCodes;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Sends a request and handles its response; behaviour depends on mode
public final class RequestCallbackHandler implements ResponseListener {

    public final Context context;
    public final Activity activity;
    public final Boolean flag;
    public final Serializable payload;
    public final int mode;
    public final Object target;

    @Override
    public void onResult(String response, boolean isError) {
        switch (mode) {
            case 0:
                // On an error reply (isError) neither mode does anything, so the caller is never
                // called back.
                if (!isError) {
                    // Only an exact "1" counts as success, and the callback then gets true with
                    // the raw reply.
                    if (response.equals(ResultCodes.SUCCESS.toString())) {
                        ((StatusCallback2) target).onComplete(true, response);
                    } else {
                        // Replies "2", "4" and "5" show a message and "3" shows none; all four
                        // then report false with the reply. Any other reply returns here without
                        // calling the callback.
                        if (response.equals(ResultCodes.MONEY_TRANSFER_FAILED.toString())) {
                            AppUtils.showMessage(context, context.getResources()
                                    .getString(R.string.failed_to_submit_money_transfer_service_request));
                        } else if (!response.equals(ResultCodes.TRANSFER_FAILED_OTHER.toString())) {
                            if (response.equals(ResultCodes.CHARGES_NOT_FOUND.toString())) {
                                AppUtils.showMessage(context, context.getResources()
                                        .getString(R.string.charges_not_found));
                            } else if (response.equals(ResultCodes.LOW_WALLET_BALANCE.toString())) {
                                AppUtils.showMessage(context, context.getResources()
                                        .getString(R.string.low_wallet_balance));
                            } else {
                                return;
                            }
                        }
                        ((StatusCallback2) target).onComplete(false, response);
                    }
                }
                break;
            default:
                if (!isError) {
                    // count stays 0 when the reply isn't JSON, has no "count", or holds a
                    // non-number. The reviews are still loaded with that total.
                    int count = 0;
                    try {
                        JSONObject json = new JSONObject(response);
                        String countStr = json.getString("count");
                        try {
                            count = Integer.parseInt(countStr);
                        } catch (Exception ignored) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // In this mode target must be a ReviewActivity, and its totalCount is set
                    // before loadReviews() is called.
                    final ReviewActivity reviewActivity = (ReviewActivity) target;
                    reviewActivity.totalCount = count;
                    reviewActivity.loadReviews();
                }
                break;
        }
    }

    public void submit() {
        switch (mode) {
            case 0: {
                // In mode 0 the payload must be the HashMap of request parameters; it is sent
                // unchanged.
                HashMap<String, String> params = (HashMap<String, String>) payload;
                new ApiRequestTask(context, activity, ApiUrls.MONEY_TRANSFER_REQUEST,
                        params, this, flag).send();
                break;
            }
            default: {
                String productId = (String) payload;
                HashMap<String, String> params = new HashMap<>();
                // Both fields are encrypted before sending. The type is the text of
                // DeliveryCodes.THIRD.
                String encType = AppUtils.encrypt(DeliveryCodes.THIRD.toString());
                params.put("type", encType);
                String encId = AppUtils.encrypt(productId);
                params.put("product_id", encId);
                // flag goes unchanged to ApiRequestTask, as it does in mode 0.
                new ApiRequestTask(context, activity, ApiUrls.PRODUCT_REVIEW_COUNT, params, this, flag).send();
                break;
            }
        }
    }

    /**
     * @param context  Application / activity context
     * @param activity The calling activity
     * @param payload  HashMap of request parameters for mode 0, product id String otherwise
     * @param callback StatusCallback2 for mode 0, ReviewActivity otherwise
     * @param flag     Whether to show progress
     * @param mode     0 = money transfer request, otherwise product review count
     */
    public RequestCallbackHandler(Context context, Activity activity,
                                  Serializable payload, Object callback,
                                  Boolean flag, int mode) {
        this.mode = mode;
        this.context = context;
        this.target = callback;
        this.flag = flag;
        this.activity = activity;
        this.payload = payload;
    }
}
