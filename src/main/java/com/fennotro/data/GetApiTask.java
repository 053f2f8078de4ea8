/*
 * Sends one request through ApiRequestTask and, when the reply reaches onResult, parses it by the
 * type fixed at construction and passes the result to the stored listener, cast to the receiver
 * that type expects. Nothing is sent until execute is called. Types 2 and 3 share one product
 * parser and then set the shop fragment's views directly in showProducts. The other types either
 * call back or show the reply's message as a toast.
 */
package com.fennotro.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.fennotro.bvmpe.R;
import com.fennotro.ecommerce.data.Product;
import com.fennotro.ecommerce.data.ProductAdapter;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.ui.EcommerceFragmentNew;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.actions.EcommerceGridSizer2;
import app.dialog.actions.FeaturedProductsClickListener;
import app.dialog.actions.WeeklyBestSellersClickListener;
import app.listeners.StringCallback;
import qr.share.TokenCallback;

/**
 * Posts a request and hands its reply to the caller in the form its type asks for:
 * 0 a page of QR collections [{customer_name, transaction_date, transaction_id, upi_reference_number,
 * business_name, customer_display_id, amount, status}] for QRCollectionReport's list, 1 a retailer's details {retailer_id, retailer_name,
 * display_id, business_name, profile_image} (FiveFieldCallback), 2 and 3 the shop's best sellers
 * and featured products {products: [...]} shown on the shop screen, 4 a token {token}
 * (TokenCallback), 5 a payment order {status, order_id | message} (StringCallback).
 */
public final class GetApiTask implements ResponseListener {

    private final Context context;
    private final Activity activity;
    private final String url;
    private final HashMap<String, String> params;
    /**
     * Kept as Object and cast in onResult, so its class must match type. A mismatch throws
     * ClassCastException, which the JSONException handler does not catch.
     */
    private final Object listener;
    private final Boolean showProgress;
    /**
     * Chooses the branch in onResult. Any value other than 0 to 4 falls to the default branch,
     * which reads a payment order.
     */
    private final int type;

    public GetApiTask(Context context, Activity activity, String url, HashMap<String, String> params, Object listener, Boolean showProgress, int type) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
        this.type = type;
    }

    public void execute() {
        // Passes this object as the ResponseListener, so the reply comes back to onResult. Each
        // call builds and sends a new request.
        new ApiRequestTask(context, activity, url, params, this, showProgress).send();
    }

    @Override
    public void onResult(String response, boolean failed) {
        // A failed request returns here without calling the listener or showing anything from this
        // class.
        if (failed) {
            return;
        }
        try {
            switch (type) {
                case 0: {
                    ArrayList<QRCollection> collections = new ArrayList<>();
                    // For type 0 the reply is a bare JSON array, not an object. A key missing from
                    // any item throws, so no list is delivered and the generic error toast appears
                    // instead.
                    JSONArray items = new JSONArray(response);
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        collections.add(new QRCollection(item.getString("customer_name"), item.getString("transaction_date"),
                                item.getString("transaction_id"), item.getString("upi_reference_number"), item.getString("business_name"),
                                item.getString("customer_display_id"), item.getString("amount"), item.getString("status")));
                    }
                    ((QRCollectionReport) listener).setupList(collections);
                    return;
                }
                case 1: {
                    JSONObject reply = new JSONObject(response);
                    // Status is checked only when present, so a reply without it counts as
                    // success. For example, status "0" with a message shows that message and skips
                    // the callback.
                    if (reply.has("status") && !reply.getString("status").equals("1")) {
                        AppUtils.showToast(context, reply.getString("message"));
                        return;
                    }
                    ((FiveFieldCallback) listener).onDetails(reply.getString("retailer_id"), reply.getString("retailer_name"),
                            reply.getString("display_id"), reply.getString("business_name"), reply.getString("profile_image"));
                    return;
                }
                case 2:
                case 3:
                    // readProducts handles its own JSON errors and returns an empty list, so a
                    // malformed reply hides the section instead of showing the error toast.
                    showProducts((EcommerceFragmentNew) listener, readProducts(response));
                    return;
                case 4: {
                    JSONObject reply = new JSONObject(response);
                    // Success here depends on the token key being present, not on a status value.
                    if (!reply.has("token")) {
                        AppUtils.showToast(context, reply.getString("message"));
                        return;
                    }
                    ((TokenCallback) listener).onTokenReceived(reply.getString("token"));
                    return;
                }
                default: {
                    JSONObject reply = new JSONObject(response);
                    // Status is required here; if it is missing, getString throws and the generic
                    // error toast is shown.
                    if (reply.getString("status").equals("1")) {
                        ((StringCallback) listener).onText(reply.getString("order_id"));
                    } else {
                        AppUtils.showToast(context, reply.getString("message"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Shown for every parse error that reaches this handler, whatever the type.
            AppUtils.showToast(context, context.getResources().getString(R.string.error_msg));
        }
    }

    private static ArrayList<Product> readProducts(String response) {
        try {
            // The reply must be an object holding a products array; TypedRequestTask.products
            // turns that array into the list.
            return TypedRequestTask.products(new JSONObject(response).getJSONArray("products"));
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** Best sellers (type 2) fill their strip, featured products (type 3) their grid; an empty list hides the section. */
    private void showProducts(EcommerceFragmentNew fragment, ArrayList<Product> products) {
        // A null context field on the fragment means its views are not touched at all.
        if (fragment.context == null) {
            return;
        }
        boolean bestSellers = type == 2;
        if (products.isEmpty()) {
            (bestSellers ? fragment.bestSellersLayout : fragment.featuredProductsLayout).setVisibility(View.GONE);
        } else if (bestSellers) {
            new ProductAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.bestSellersContent, R.layout.product_view_2,
                    products.size(), products).refreshList();
            fragment.bestSellersViewAll.setOnClickListener(new WeeklyBestSellersClickListener(fragment, products));
        } else {
            // The featured grid holds at most six cells, padded to an even count with a trailing
            // null. For example, 5 products give count 5, a null is appended and count becomes 6.
            // Nine products give count 6 with no padding. The padded list is also the one handed
            // to the view-all listener.
            int count = Math.min(products.size(), 6);
            if (count % 2 != 0) {
                products.add(null);
                count++;
            }
            new ProductAdapter(fragment.requireContext(), fragment.requireActivity(), fragment.featuredProductsGrid, R.layout.product_view_2,
                    count, products).refreshList();
            // A new global layout listener is added on each featured-products reply that has
            // products.
            fragment.featuredProductsGrid.getViewTreeObserver().addOnGlobalLayoutListener(new EcommerceGridSizer2(fragment));
            fragment.featuredProductsViewAll.setOnClickListener(new FeaturedProductsClickListener(fragment, products));
        }
        (bestSellers ? fragment.bestSellersShimmer : fragment.featuredProductsShimmer).setVisibility(View.GONE);
        if (bestSellers) {
            fragment.bestSellersContent.setVisibility(View.VISIBLE);
        } else {
            fragment.featuredProductsGrid.setVisibility(View.VISIBLE);
        }
    }
}
