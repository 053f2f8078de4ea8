package com.fennotro.payment_gateway.razorpay;

import android.app.Activity;

import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultWithDataListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.RazorKeyFetcher;

/**
 * Opens Razorpay's checkout for an order: it first asks the server for the merchant key
 * ({razor_key}), then opens the checkout with the amount (in paise), the order id, the
 * description and the payment methods allowed. The result reaches the activity, which is the
 * checkout's payment listener.
 */
public final class RazorpayCheckoutOpener {
    /** The merchant key's endpoint. */
    public static final String RAZORPAY_KEY = ApiUrls.BASE_URL + "api/razorpay_key";

    private final Activity activity;
    private final String amount;
    private final String orderId;
    private final String description;
    private final boolean netbanking;
    private final boolean card;
    private final boolean upi;
    private final boolean wallet;

    public RazorpayCheckoutOpener(Activity activity, PaymentResultWithDataListener listener, String amount, String orderId, String description,
                                  boolean netbanking, boolean card, boolean upi, boolean wallet) {
        this.activity = activity;
        this.amount = amount;
        this.orderId = orderId;
        this.description = description;
        this.netbanking = netbanking;
        this.card = card;
        this.upi = upi;
        this.wallet = wallet;
    }

    /** Fetches the merchant key; the checkout opens once it has come. */
    public void fetchKeyAndOpen() {
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(activity, activity, RAZORPAY_KEY, params, new RazorKeyFetcher(activity, activity, RAZORPAY_KEY, params, this, true), true).send();
    }

    /** Opens the checkout with the merchant key. */
    public void openCheckout(String key) {
        try {
            JSONObject method = new JSONObject();
            method.put("netbanking", netbanking);
            method.put("card", card);
            method.put("upi", upi);
            method.put("wallet", wallet);
            JSONObject options = new JSONObject();
            options.put("description", description);
            options.put("currency", "INR");
            options.put("amount", amount);
            options.put("order_id", orderId);
            options.put("method", method);
            Checkout checkout = new Checkout();
            checkout.setKeyID(key);
            checkout.open(activity, options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
