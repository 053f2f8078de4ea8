/*
 * Sends one add or remove wishlist call for a product and turns the server's reply code into a
 * toast and a callback. sendRequest encrypts the product id and action code and hands them to
 * ApiRequestTask, with this object as the listener that receives the reply text. A success reply
 * reports true, and the failure, already-listed and invalid-type replies report false. Any other
 * reply, or a transport error, reports nothing.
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

public final class WishlistRequest implements ResponseListener {
    /**
     * These values are sent as the type field and handed back unchanged in the callback.
     */
    public final static Integer ADD_TO_WISHLIST = 1;
    public final static Integer REMOVE_FROM_WISHLIST = 2;

    public final Context context;
    public final Activity activity;
    public final String url;
    public final String product_id;
    public final WishlistResultCallback callback;
    public final Boolean showLoader;
    public final Integer wishlistAction;

    public WishlistRequest(Context context, Activity activity, String url, String product_id,
                           WishlistResultCallback callback, Boolean showLoader, Integer wishlistAction) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.product_id = product_id;
        this.callback = callback;
        this.showLoader = showLoader;
        this.wishlistAction = wishlistAction;
    }

    @Override
    public void onResult(String result, boolean isError) {
        // An error from the request task ends here with no toast and no callback.
        if (!isError) {
            Boolean wishlistResult = false;

            // Action codes are compared by value with compareTo, so an equal but separately boxed
            // Integer still matches.
            if (result.equals(ResultCodes.SUCCESS.toString())) {
                wishlistResult = true;

                if (wishlistAction.compareTo(ADD_TO_WISHLIST) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.added_to_wishlist_successfully));
                } else if (wishlistAction.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.removed_from_wishlist_successfully));
                }

            } else if (result.equals(ResultCodes.FAILURE.toString())) {
                if (wishlistAction.compareTo(ADD_TO_WISHLIST) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_add_to_wishlist));
                } else if (wishlistAction.compareTo(REMOVE_FROM_WISHLIST) == 0) {
                    AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_remove_from_wishlist));
                }
            } else if (result.equals("3")) {
                AppUtils.showToast(context, context.getResources().getString(R.string.already_in_wishlist));
            } else if (result.equals("4")) {
                AppUtils.showToast(context, context.getResources().getString(R.string.invalid_type));
            } else {
                // An unrecognised reply returns early, so the caller never hears of it.
                return;
            }

            callback.onWishlistResult(wishlistResult, product_id, wishlistAction);
        }
    }

    public void sendRequest() {
        HashMap<String, String> data = new HashMap<>();
        // Both values pass through AppUtils.encrypt before going into the request map.
        data.put("product_id", AppUtils.encrypt(product_id));
        data.put("type", AppUtils.encrypt(wishlistAction.toString()));

        ApiRequestTask apiRequestTask = new ApiRequestTask(context, activity, url, data, this, showLoader);
        apiRequestTask.send();
    }
}
