/*
 * Sends one cart change to the server and turns the reply into a toast and a listener call. Build
 * it with the IDs, the quantity and one of the two request codes, then call submitCartRequest. The
 * object itself is handed to ApiRequestTask as the ResponseListener, so the reply comes back
 * through onResult. That method passes the stored IDs and quantity back to the listener unchanged.
 */
package com.fennotro.ecommerce.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;

import java.util.HashMap;

public final class CartUpdateRequest implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final String url;
    public final String productID;
    public final String productDetailsID;
    public final String quantity;
    public final CartUpdateListener listener;
    public final Boolean showProgress;
    public final Integer requestCode;

    /**
     * These two codes pick which toast texts onResult shows. Any other code shows no toast but
     * still reports true or false to the listener.
     */
    public static final Integer ADD_TO_CART_CODE = 4576;
    public static final Integer REMOVE_FROM_CART_CODE = 3127;

    public CartUpdateRequest(Context context, Activity activity, String url,
                             String productID, String productDetailsID, String quantity,
                             CartUpdateListener listener, Boolean showProgress, Integer requestCode) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.productID = productID;
        this.productDetailsID = productDetailsID;
        this.quantity = quantity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(String result, boolean isOnline) {
        Boolean await = null;
        // A request that failed is reported as a failure. Any result other than SUCCESS or FAILURE
        // leaves await null, and then the listener is not called.
        if (!isOnline) {
            // result must be non-null on this path, since equals is called on it. It is compared
            // with the text of the ResultCodes constants.
            if (result.equals(ResultCodes.SUCCESS.toString())) {
                // compareTo compares the Integer values, so any Integer equal to the constant
                // matches, not only the same instance.
                if (requestCode.compareTo(ADD_TO_CART_CODE) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.added_to_cart_successfully));
                } else if (requestCode.compareTo(REMOVE_FROM_CART_CODE) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.removed_from_cart_successfully));
                }

                await = true;
            } else if (result.equals(ResultCodes.FAILURE.toString())) {
                if (requestCode.compareTo(ADD_TO_CART_CODE) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_add_to_cart));
                } else if (requestCode.compareTo(REMOVE_FROM_CART_CODE) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_remove_from_cart));
                }

                await = false;
            }

            if (await != null) {
                listener.onCartUpdated(await, productID, productDetailsID, quantity);
            }
        } else {
            // No toast is shown on this path.
            listener.onCartUpdated(false, productID, productDetailsID, quantity);
        }
    }

    /**
     * Only the variant ID and the quantity go into the request body, each passed through
     * AppUtils.encrypt. productID is not sent and only comes back through the listener.
     */
    public void submitCartRequest() {
        HashMap<String, String> data = new HashMap<>();
        data.put("product_details_id", AppUtils.encrypt(productDetailsID));
        data.put("quantity", AppUtils.encrypt(quantity));

        // A new task is built on each call, so the same request can be submitted again with the
        // same values. showProgress is passed straight on.
        new ApiRequestTask(context, activity, url, data, this, showProgress).send();
    }
}
