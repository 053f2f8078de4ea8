/*
 * Lists the user's orders, filtered by a status chip, with paging. Checking a chip resets offset
 * and totalCount, shows the shimmer, and sends an orders-by-type request whose reply goes to an
 * OrderCountHandler built with the new filter. Pages arrive in onResult: at offset 0 it builds a
 * fresh adapter, list, scroll footer and observer, and later pages are appended. loadOrders
 * requests the page after the current offset, and a 9876 result switches to the cancelled chip.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.DeliveryCodes;
import com.fennotro.ecommerce.data.EcommerceListener;
import com.fennotro.ecommerce.data.EmptyRecyclerView;
import com.fennotro.ecommerce.data.Order;
import com.fennotro.ecommerce.data.OrderAdapter;
import com.fennotro.ecommerce.data.SortCodes;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import listadapter.AdapterManager;
import listadapter.ObservableList;

import app.orders.OrdersAdapterObserver;
import app.orders.OrdersEndlessScrollListener;

public class OrdersActivity extends AppCompatActivity implements EcommerceListener, ResponseListener {

    public ChipGroup statusChips;
    public Chip pendingChip, deliveredChip, cancelledChip;
    /**
     * Holds the SortCodes value chosen by the checked chip. It is sent as the status parameter of
     * both requests.
     */
    public Integer statusFilter = 0;
    public EmptyRecyclerView ordersList;
    public ShimmerFrameLayout shimmerView;
    /**
     * Replaced on each first page; later pages are appended to it, and its size becomes the next
     * offset.
     */
    public ObservableList<Order> orders = new ObservableList<>();
    public AdapterManager ordersAdapter;
    public OrdersEndlessScrollListener paginationLoader;
    /**
     * offset is the number of orders already held and the start of the next page. totalCount is
     * reset for each filter and compared with offset after each page.
     */
    public int offset = 0;
    public int totalCount = 0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        getSupportActionBar().setTitle(R.string.orders);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        statusChips = findViewById(R.id.chipGroup);
        pendingChip = findViewById(R.id.chipPending);
        deliveredChip = findViewById(R.id.chipDelivered);
        cancelledChip = findViewById(R.id.chipCancelled);
        ordersList = findViewById(R.id.rvOrders);
        shimmerView = findViewById(R.id.shimmer_orders_view);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        ordersList.setEmptyView(emptyView);

        statusChips.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup group, int checkedId) {
                // Both counters return to zero before the new request, so the next page onResult
                // handles starts a new list.
                offset = 0;
                totalCount = 0;

                Chip selectedCheckedId = group.findViewById(checkedId);
                // Compares the view with the chip fields. An id that matches none of the three
                // leaves statusFilter unchanged.
                if (selectedCheckedId == pendingChip)
                    statusFilter = SortCodes.FIRST;
                else if (selectedCheckedId == deliveredChip)
                    statusFilter = SortCodes.SECOND;
                else if (selectedCheckedId == cancelledChip)
                    statusFilter = SortCodes.THIRD;

                shimmerView.setVisibility(View.VISIBLE);
                ordersList.setVisibility(View.GONE);

                OrderCountHandler refreshOrders = new OrderCountHandler(OrdersActivity.this, OrdersActivity.this, OrdersActivity.this, false, statusFilter);

                HashMap<String, String> params = new HashMap<>();
                // The type is always DeliveryCodes.SECOND here. Both values are passed as strings
                // through AppUtils.encrypt.
                params.put("type", AppUtils.encrypt(DeliveryCodes.SECOND.toString()));
                params.put("status", AppUtils.encrypt(statusFilter.toString()));
                ApiRequestTask request = new ApiRequestTask(OrdersActivity.this, OrdersActivity.this, ApiUrls.ORDERS_BY_TYPE, params, refreshOrders, false);
                request.send();
            }
        });

        // Checking the pending chip fires the listener above, which sends the first request;
        // nothing else loads data at start.
        pendingChip.setChecked(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String result, boolean isNetworkProblem) {
        if (!isNetworkProblem) {
            ArrayList<Order> list = new ArrayList<>();
            try {
                // The reply must be a JSON array. A parse error ends the loop, keeping only the
                // orders read before it.
                JSONArray array = new JSONArray(result);
                for (int counter = 0; counter < array.length(); counter++) {
                    JSONObject object = array.getJSONObject(counter);
                    String order_id = object.getString("order_id");
                    String order_number = object.getString("order_number");
                    String orderDate = object.getString("order_date");
                    String orderStatus = object.getString("order_status");
                    String totalAmount = object.getString("total_amount");

                    list.add(new Order(order_id, order_number, orderDate, orderStatus, totalAmount));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setup RecyclerView
            if (offset == 0) {
                ordersAdapter = new AdapterManager();
                ordersList.setAdapter(ordersAdapter);

                LinearLayoutManager layoutManager = new LinearLayoutManager(OrdersActivity.this);

                ordersList.setHasFixedSize(true);
                ordersList.setLayoutManager(layoutManager);

                orders = new ObservableList<>();
                orders.addAll(list);

                OrderAdapter adapter = new OrderAdapter(OrdersActivity.this, OrdersActivity.this);
                ordersAdapter.addItemAdapter(adapter);

                ordersAdapter.setItems(orders);

                paginationLoader = new OrdersEndlessScrollListener(OrdersActivity.this, ordersList);
                ordersAdapter.setLoadingFooter(paginationLoader);

                OrdersAdapterObserver ordersAdapterObserver = new OrdersAdapterObserver(OrdersActivity.this);
                ordersAdapter.registerAdapterDataObserver(ordersAdapterObserver);
            } else {
                orders.addAll(list);
                // For a later page, items are appended, the scroll footer is told it may load
                // again, and the whole adapter is refreshed.
                paginationLoader.resumeLoading();
                ordersAdapter.notifyDataSetChanged();
            }

            // Example: a first page of 10 orders and a second of 10 leave offset at 20, which is
            // the start the next loadOrders sends.
            offset = orders.size();

            ordersList.setVisibility(View.VISIBLE);
            shimmerView.setVisibility(View.GONE);

            if (offset == totalCount)
                paginationLoader.fetchNextPage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful 9876 result the screen switches to cancelled orders. Checking the chip
        // triggers the reload through the chip listener.
        if (requestCode == 9876 && resultCode == RESULT_OK) {
            cancelledChip.setChecked(true);
        }
    }

    /**
     * Sends the current offset and status so the server returns the page after the orders already
     * held. The reply comes to onResult, which appends it because offset is above zero.
     */
    public void loadOrders() {
        HashMap<String, String> params = new HashMap<>();
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        params.put("status", AppUtils.encrypt(statusFilter.toString()));
        ApiRequestTask request = new ApiRequestTask(OrdersActivity.this, OrdersActivity.this, ApiUrls.ORDER_LIST, params, OrdersActivity.this, false);
        request.send();
    }
}
