/*
 * Sends one API request and turns its reply into objects for a typed callback; type picks both the
 * request body built in execute and the parsing branch in onResult and handleResponse. A caller
 * builds the processor, then calls execute, which hands this processor to ApiRequestTask as its
 * listener. Replies are parsed only when status is false, except for bank lists (type 4). Types 1,
 * 2 and 3 go on to handleResponse, where type 3 takes the review-list branch; any other type reads
 * a payment order.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.BillingInformation;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.CartItemListener;
import com.fennotro.ecommerce.data.CartUpdateCallback;
import com.fennotro.ecommerce.data.CategoryListCallback2;
import com.fennotro.ecommerce.data.Review;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bank.BankInfo;
import bank.BankListCallback;
import qr.share.ResultListener;

public final class ResponseProcessor implements ResponseListener {
    /**
     * Picks the branch in execute, onResult and handleResponse: 1 address, 2 rating, 3 reviews, 4
     * banks, and any other value a payment order.
     */
    public final int type;
    public final Context context;
    public final Activity activity;
    public final String url;
    /**
     * Request payload: a HashMap of form fields for most types, but a product id String for type
     * 2, which handleResponse also passes back to the callback.
     */
    public final Serializable extra;
    /**
     * Cast when the result is delivered to the interface that the chosen branch expects, so it
     * must match type.
     */
    public final Object listener;
    public final Boolean showDialog;

    public ResponseProcessor(Context context, Activity activity, String url, Serializable data, Object callback, Boolean useProgressDialog, int type) {
        this.type = type;
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.extra = data;
        this.listener = callback;
        this.showDialog = useProgressDialog;
    }

    @Override
    public final void onResult(String message, boolean status) {
        int type = this.type;
        Object callback = this.listener;
        switch (type) {
            default:
                // Only a false status is parsed; with true, nothing reaches the callback.
                if (!status) {
                    try {
                        JSONObject response = new JSONObject(message);
                        // Status "1" carries an order; any other status shows the server's message
                        // as a toast.
                        if (response.getString("status").equals("1")) {
                            Context context = this.context;
                            JSONObject data = response.getJSONObject("data");
                            String app_id = data.getString("app_id");
                            String order_id = data.getString("orderId");
                            String callback_url = "https://" + context.getResources().getString(R.string.website_url) + "/" + data.getString("callback");
                            // Read only so that a reply lacking token or env throws JSONException,
                            // which is caught below before the listener is called.
                            data.getString("token");
                            String env = data.getString("env");
                            env.toUpperCase();

                            ((ResultListener) callback).onResult(app_id, order_id, callback_url);
                        } else {
                            String message1 = response.getString("message");
                            int length = DefaultCode2.VALUE;
                            AppUtils.showToast(context, message1);
                        }
                        // Leaves the switch after success; an exception is only logged and falls
                        // through to the break below, so the listener is not called.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (!status) {
                    this.handleResponse(message);
                }
                break;
            case 2:
                if (!status) {
                    this.handleResponse(message);
                }
                break;
            case 3:
                if (!status) {
                    // A bare "1" reply means no reviews and gives an empty list; otherwise
                    // handleResponse parses it in its default branch.
                    if (message.equals("1")) {
                        ((CategoryListCallback2) callback).onCategoriesLoaded(new ArrayList<>());
                    } else {
                        this.handleResponse(message);
                    }
                }
                break;
            case 4:
                // Delivered on a parse error too: entries read before the failing one are kept, so
                // a bad third entry still yields two banks.
                ArrayList<BankInfo> banks = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(message);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.getString("BankID");
                        String name = object.getString("BANK_NAME");
                        String code = object.getString("ShortCode");
                        // These fields are not stored but must be present, because getString
                        // throws on a missing key and ends the loop.
                        object.getString("IMPS_Status");
                        object.getString("NEFT_Status");
                        object.getString("IsVerficationAvailable");
                        banks.add(new BankInfo(id, name, code));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((BankListCallback) callback).onBanksLoaded(banks);
                break;
        }
    }

    public final void handleResponse(String message) {
        int type = this.type;
        Object callback = this.listener;
        switch (type) {
            case 1:
                try {
                    // Only the default_address object is read; each field below must exist, or the
                    // exception is logged and showAddress is skipped.
                    JSONObject response = new JSONObject(message).getJSONObject("default_address");
                    String firstName = response.getString("first_name");
                    String lastName = response.getString("last_name");
                    String address = response.getString("address");
                    String village = response.getString("village");
                    String taluka = response.getString("taluka");
                    String district = response.getString("district");
                    String state = response.getString("state");
                    String pincode = response.getString("pincode");
                    String mobile = response.getString("mobile");
                    // The id is empty, the name joins first and last name with a space, and the
                    // first line joins address and village, so "12 Main Rd" and "Rampur" give "12
                    // Main Rd, Rampur".
                    Address addressObj = new Address("", firstName + " " + lastName, mobile, address + ", " + village, taluka, district, state, pincode);
                    ((BillingInformation) (CartItemListener) callback).showAddress(addressObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // A bare "1" means no existing rating: the callback gets an empty id and review
                // with rating "0", plus the product id from extra.
                if (message.equals("1")) {
                    ((CartUpdateCallback) callback).onCartUpdate("", "0", "", (String) this.extra);
                } else {
                    try {
                        JSONObject response = new JSONObject(message);
                        String rating = response.getString("rating");
                        String review = response.getString("review");
                        String ratingId = response.getString("rating_id");
                        ((CartUpdateCallback) callback).onCartUpdate(ratingId, rating, review, (String) this.extra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                // Reached for type 3 and for any type other than 1 and 2; as with the bank list,
                // entries parsed before a failure are still delivered.
                ArrayList<Review> reviews = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(message);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String firstName = object.getString("first_name");
                        String lastName = object.getString("last_name");
                        String updatedAt = object.getString("updated_at");
                        String rating = object.getString("rating");
                        String review = object.getString("review");
                        // The reviewer name is first and last name joined by a space.
                        Review item = new Review(firstName + " " + lastName, updatedAt, rating, review);
                        reviews.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((CategoryListCallback2) callback).onCategoriesLoaded(reviews);
                break;
        }
    }

    public final void execute() {
        Serializable data = this.extra;
        switch (this.type) {
            default:
                // Other types send extra unchanged as the field map and pass this processor as the
                // listener argument.
                new ApiRequestTask(this.context, this.activity, this.url, (HashMap<String, String>) data, this, this.showDialog).send();
                break;
            case 1:
                new ApiRequestTask(this.context, this.activity, this.url, (HashMap<String, String>) data, this, this.showDialog).send();
                break;
            case 2:
                // Type 2 sends a single product_id field holding the extra String after
                // AppUtils.encrypt, instead of sending extra itself.
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("product_id", AppUtils.encrypt((String) data));
                new ApiRequestTask(this.context, this.activity, this.url, requestData, this, this.showDialog).send();
                break;
            case 3:
                new ApiRequestTask(this.context, this.activity, this.url, (HashMap<String, String>) data, this, this.showDialog).send();
                break;
            case 4:
                new ApiRequestTask(this.context, this.activity, this.url, (HashMap<String, String>) data, this, this.showDialog).send();
                break;
        }
    }
}
