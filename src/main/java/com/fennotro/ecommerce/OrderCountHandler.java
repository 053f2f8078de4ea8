package com.fennotro.ecommerce;

import android.app.Activity;
import android.content.Context;

import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.EcommerceListener;

import org.json.JSONObject;

/**
 * The app's handler of the order count for a status filter (ORDERS_BY_TYPE, reply {count}): the
 * count bounds the orders screen's paging, and the first page is requested once it is known.
 */
public final class OrderCountHandler implements ResponseListener {
    public final Context context;
    public final Activity activity;
    public final EcommerceListener listener;
    public final boolean showProgress;
    public final Integer statusFilter;

    public OrderCountHandler(Context context, Activity activity, EcommerceListener listener, boolean showProgress, Integer statusFilter) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        this.showProgress = showProgress;
        this.statusFilter = statusFilter;
    }

    @Override
    public void onResult(String response, boolean failed) {
        if (failed) {
            return;
        }
        int count = 0;
        try {
            count = Integer.parseInt(new JSONObject(response).getString("count"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OrdersActivity orders = (OrdersActivity) listener;
        orders.totalCount = count;
        orders.loadOrders();
    }
}
