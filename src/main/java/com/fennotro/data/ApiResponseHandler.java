/*
 * Maps an integer request type to one API call and to the parsing of its reply. execute() picks
 * the endpoint and parameters for the type, then starts an ApiRequestTask with this object as its
 * ResponseListener. onResult later switches on the same type, parses the decrypted text and hands
 * the outcome to the listener object, cast to the interface that type expects. Every branch does
 * nothing when failed is true.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.CartActivity;
import com.fennotro.ecommerce.data.IdSelectionCallback;
import com.fennotro.ecommerce.data.ProductSelectionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponseHandler implements ResponseListener {
    public final int requestType;
    public final Context context;
    public final String url;
    /**
     * Holds a HashMap<String, String> of encrypted parameters for most types, but a plain String
     * id for type 2, so it is declared only as Serializable.
     */
    public final Serializable hashMap;
    /**
     * Cast per type in onResult: ItemListCallback for 0, a ProductSelectionListener that must also
     * be a CartActivity for 1, IdSelectionCallback for 2 and StringPairListener otherwise.
     */
    public final Object listener;
    public final Boolean showProgress;
    public final Activity activity;

    public ApiResponseHandler(Context context, Activity activity, String url, Serializable hashMap, Object listener, Boolean showProgress, int requestType) {
        this.requestType = requestType;
        this.context = context;
        this.url = url;
        this.hashMap = hashMap;
        this.listener = listener;
        this.showProgress = showProgress;
        this.activity = activity;
    }

    @Override
    public void onResult(String response, boolean failed) {
        switch (requestType) {
            case 0:
                if (!failed) {
                    ArrayList<Option> optionArrayList = new ArrayList<>();
                    try {
                        // Expects an array of objects, each with id and name; for example
                        // [{"id":"4","name":"A"}] gives one Option("4", "A"). Any parse error,
                        // including a missing key, shows an error toast and skips the callback, so
                        // a partial list is never delivered.
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String name = jsonObject.getString("name");
                            optionArrayList.add(new Option(id, name));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(context, context.getResources().getString(R.string.error_msg));
                        return;
                    }
                    ((ItemListCallback)listener).onItemsLoaded(optionArrayList);
                }
                break;
            case 1:
                if (!failed) {
                    ProductSelectionListener selectionListener;
                    Boolean removed;
                    // Only the two cart result codes are handled; any other reply leaves the
                    // switch with no toast and no callback.
                    if (response.equals(ResultCodes.REMOVED_FROM_CART.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.removed_from_cart_successfully));
                        selectionListener = (ProductSelectionListener) listener;
                        removed = Boolean.TRUE;
                    } else if (response.equals(ResultCodes.FAILED_REMOVE_FROM_CART.toString())) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.failed_to_remove_from_cart));
                        selectionListener = (ProductSelectionListener) listener;
                        removed = Boolean.FALSE;
                    } else {
                        break;
                    }
                    // The listener is cast to CartActivity, so for type 1 it must be that activity
                    // and not only a ProductSelectionListener.
                    CartActivity cartActivity = (CartActivity) selectionListener;
                    // the cart is refreshed only after a successful removal
                    if (removed) {
                        cartActivity.loadCart();
                    }
                }
                break;
            case 2:
                if (!failed) {
                    // A bare 1 reply shows the invalid-type toast; any other reply is read as JSON
                    // with a count field.
                    if (response.equals("1")) {
                        AppUtils.showToast(context, context.getResources().getString(R.string.invalid_type));
                    } else {
                        int id = 0;
                        try {
                            // getString also returns a numeric count as text, so {"count":7} and
                            // {"count":"7"} both give onIdSelected(7). A non-numeric count or bad
                            // JSON shows the error toast and skips the callback.
                            String count = new JSONObject(response).getString("count");
                            try {
                                id = Integer.parseInt(count);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showToast(context, context.getResources().getString(R.string.error_msg));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppUtils.showToast(context, context.getResources().getString(R.string.error_msg));
                            return;
                        }
                        ((IdSelectionCallback)listener).onIdSelected(id);
                    }
                }
                break;
            default:
                if (!failed) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A status of 1 passes r_order_id and payment_id to the listener; any
                        // other status shows the server's message as a toast.
                        String status = jsonObject.getString("status");
                        if (status.equals("1")) {
                            String r_order_id = jsonObject.getString("r_order_id");
                            String payment_id = jsonObject.getString("payment_id");
                            String recharge_id = "";
                            if (jsonObject.has("recharge_id")) {
                                recharge_id = jsonObject.getString("recharge_id");
                            }
                            ((app.listeners.StringPairListener)listener).onStringPair(r_order_id, payment_id);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        // Parse errors here, such as a missing key, are only printed, so neither a
                        // toast nor a callback follows.
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Must be called to start the request, because the constructor only stores fields.
     */
    public void execute() {
        switch (requestType) {
            case 0:
                // Type 0 always uses LIST_URL, so the url field is not read for it.
                new ApiRequestTask(context, activity, ApiUrls.LIST_URL, (HashMap<String, String>)hashMap, this, showProgress).send();
                break;
            case 1:
                // Type 1, like every type not listed, posts the caller's encrypted map to the
                // given url.
                new ApiRequestTask(context, activity, url, (HashMap<String, String>)hashMap, this, showProgress).send();
                break;
            case 2:
                // For type 2 the url field carries the type value and hashMap carries the id
                // string. Both are encrypted here because ApiRequestTask decrypts each parameter
                // before building its JSON.
                HashMap<String, String> params = new HashMap<>();
                params.put("type", AppUtils.encrypt(url));
                params.put("id", AppUtils.encrypt((String)hashMap));

                new ApiRequestTask(context, activity, ApiUrls.ITEM_URL, params, this, showProgress).send();
                break;
            default:
                new ApiRequestTask(context, activity, url, (HashMap<String, String>)hashMap, this, showProgress).send();
                break;
        }
    }
}
