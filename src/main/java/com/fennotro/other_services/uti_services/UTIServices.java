/*
 * Shows the user's UTI status and a paged list of coupon requests, and opens the coupon-apply and
 * registration screens. onCreate sends a status request whose applyStatus callback stores psaId
 * and shows the details panel and apply button, then starts fetchCount. Both the count and list
 * calls come back through onResult, which tells them apart by the shared requestMode field. A
 * count response stores totalCount and then calls fetchCoupons, and each list response appends
 * items and moves offset forward. A successful return from ApplyCoupon restarts this sequence from
 * offset zero.
 */
package com.fennotro.other_services.uti_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import listadapter.AdapterManager;
import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;
import listadapter.ObservableList;
import loadmore.LoadMoreCallback;
import loadmore.LoadMoreListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import listeners.ValidationListener;

/**
 * Lists the UTI coupon requests page by page. The count request always runs before the first page,
 * so the list knows when paging is finished. applyStatus decides whether coupons can be
 * applied.
 */
public class UTIServices extends AppCompatActivity implements ValidationListener, ResponseListener {

    public Button registerButton;
    public FloatingActionButton applyCouponFab;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerView;
    public EmptyRecyclerView couponList;
    public LinearLayout detailsLayout;
    public TextView psaIdText, hardCopyPendingText, hardCopySubmittedText;
    /**
     * Both flags default to false and are only read from the intent when it carries both extras;
     * couponEnabled decides whether applyStatus shows the apply button.
     */
    public Boolean registrationEnabled = false, couponEnabled = false;
    /**
     * Sent to ApplyCoupon as the psa_id extra when the apply button is tapped.
     */
    public String psaId = "";

    /**
     * Tells onResult which kind of response it is handling, so it must be set before each request
     * is sent because every response arrives at the same callback. The modes are boxed Integers,
     * so comparisons use compareTo rather than ==.
     */
    public Integer requestMode = 0;
    public final Integer countRequestMode = 1;
    public final Integer listRequestMode = 2;

    /**
     * offset is the number of items already loaded and is sent as the start of the next page;
     * totalCount comes from the count request and is compared with offset after each page.
     */
    public int offset = 0;
    public int totalCount = 0;
    public AdapterManager couponAdapter;
    public ObservableList<CouponItem> couponItems = new ObservableList<>();
    public LoadMoreListener loadMoreListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utiservices);

        getSupportActionBar().setTitle(R.string.uti_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        registerButton = findViewById(R.id.btnRegisterUTI);
        applyCouponFab = findViewById(R.id.fabApplyCoupon);
        emptyView = findViewById(R.id.empty_view);
        shimmerView = findViewById(R.id.shimmerCouponView);
        couponList = findViewById(R.id.rvCoupons);
        detailsLayout = findViewById(R.id.detailsLayout);
        psaIdText = findViewById(R.id.tvPSAID);
        hardCopyPendingText = findViewById(R.id.tvHardCopyPending);
        hardCopySubmittedText = findViewById(R.id.tvHardCopySubmitted);

        detailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras must be present; otherwise the flags stay false and the register button
        // keeps the visibility set in the layout.
        if (intent.hasExtra("uti_registration") && intent.hasExtra("uti_coupon")) {
            registrationEnabled = intent.getBooleanExtra("uti_registration", false);
            couponEnabled = intent.getBooleanExtra("uti_coupon", false);

            if (registrationEnabled) {
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }

        applyCouponFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UTIServices.this, ApplyCoupon.class);
                intent.putExtra("psa_id", psaId);
                // Request code 1234 is matched in onActivityResult to reload the list after a
                // coupon is applied.
                startActivityForResult(intent, 1234);
            }
        });

        // This activity is passed as the callback. psaId stays empty until applyStatus receives
        // status "2".
        new UtiStatusRequest(UTIServices.this, UTIServices.this, new HashMap<>(), this, true).send();
        ViewUtils.prepareButtons(registerButton, applyCouponFab);

        // Lets the list switch to emptyView when it holds no items.
        couponList.setEmptyView(emptyView);
        fetchCount();
    }

    /**
     * Resetting offset to 0 makes the next list response rebuild the adapter instead of appending,
     * and the shimmer placeholder stays up until the first page arrives.
     */
    public void fetchCount() {
        offset = 0;
        totalCount = 0;
        shimmerView.setVisibility(View.VISIBLE);
        couponList.setVisibility(View.GONE);

        requestMode = countRequestMode;
        new ApiRequestTask(this, UTIServices.this, ApiUrls.UTI_COUPON_COUNT, new HashMap<>(), this, false).send();
    }

    public void fetchCoupons() {
        requestMode = listRequestMode;
        HashMap<String, String> params = new HashMap<>();
        // The offset is encrypted like other request values; for example, after 20 items have
        // loaded, the string "20" is encrypted and sent.
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new ApiRequestTask(this, UTIServices.this, ApiUrls.UTI_COUPON_LIST, params, this, false).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            // Count response: a missing or non-numeric count leaves countValue at 0, and the first
            // page is still requested.
            if (requestMode.compareTo(countRequestMode) == 0) {
                Integer countValue = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String count = jsonObject.getString("count");
                    try {
                        countValue = Integer.parseInt(count);
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = countValue;
                fetchCoupons();

            } else if (requestMode.compareTo(listRequestMode) == 0) {
                // List response: each entry needs quantity, charges, remark and created_at
                // strings, and a JSON error part-way through keeps the items parsed before it.
                ArrayList<CouponItem> newItemsList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String quantity = jsonObject.getString("quantity");
                        String charges = jsonObject.getString("charges");
                        String remark = jsonObject.getString("remark");
                        String createdAt = jsonObject.getString("created_at");

                        CouponItem item = new CouponItem(quantity, charges, createdAt, remark);
                        newItemsList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An offset of 0 means a fresh load, so the adapter, layout manager, item list and
                // load-more footer are all rebuilt; later pages reuse them and resume the
                // load-more listener.
                if (offset == 0) {
                    couponAdapter = new AdapterManager();
                    couponList.setAdapter(couponAdapter);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    couponList.setHasFixedSize(true);
                    couponList.setLayoutManager(layoutManager);

                    couponItems = new ObservableList<>();
                    couponItems.addAll(newItemsList);

                    CouponAdapter itemAdapter = new CouponAdapter();
                    couponAdapter.addItemAdapter(itemAdapter);
                    couponAdapter.setItems(couponItems);

                    loadMoreListener = new LoadMoreListener(UTIServices.this, couponList);
                    couponAdapter.setLoadingFooter(loadMoreListener);
                    couponAdapter.registerAdapterDataObserver(new LoadMoreCallback(UTIServices.this));

                } else {
                    couponItems.addAll(newItemsList);
                    loadMoreListener.resumeLoading();
                    couponAdapter.notifyDataSetChanged();
                }

                // The next offset is the total number of items held, not the page size: with 10
                // items held and 10 more arriving, offset becomes 20.
                offset = couponItems.size();
                couponList.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);

                // The check is exact equality; with totalCount at 0 from an unreadable count, it
                // holds only when the first page is empty.
                if (offset == totalCount) {
                    loadMoreListener.fetchNextPage();
                }
            }
        } else {
            // On a failed request the shimmer is hidden and the list, or its empty view, is shown,
            // with no retry.
            shimmerView.setVisibility(View.GONE);
            couponList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1234 && resultCode == RESULT_OK) {
            fetchCount();
        }
    }

    @Override
    public void applyStatus(String status, String psaId, String hardCopyPending, String hardCopySubmitted) {
        // Status "2" is the only value that stores psaId and fills the details panel; any other
        // status hides the apply button and leaves the panel as it is.
        if (status.equals("2")) {
            this.psaId = psaId;
            registerButton.setVisibility(View.GONE);

            // Even with status "2", the apply button appears only if the launching intent enabled
            // coupons.
            if (couponEnabled) {
                applyCouponFab.setVisibility(View.VISIBLE);
            }

            psaIdText.setText(this.psaId);
            hardCopyPendingText.setText(hardCopyPending);
            hardCopySubmittedText.setText(hardCopySubmitted);
            detailsLayout.setVisibility(View.VISIBLE);

        } else {
            applyCouponFab.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one coupon row exactly as the server sent it; all formatting happens when the row is
     * bound.
     */
    public final class CouponItem {
        public final String quantity;
        public final String charges;
        public final String createdAt;
        public final String remark;

        public CouponItem(String quantity, String charges, String createdAt, String remark) {
            this.quantity = quantity;
            this.charges = charges;
            this.createdAt = createdAt;
            this.remark = remark;
        }
    }

    public final class CouponAdapter extends ItemAdapter {

        @Override
        public boolean isForViewType(Object item) {
            return item instanceof CouponItem;
        }

        @Override
        public ItemViewHolder createViewHolder(RecyclerView parent) {
            return new CouponViewHolder(ItemAdapter.inflate(parent, R.layout.uti_coupon_view));
        }

        @Override
        public void bindViewHolder(ItemViewHolder viewHolder, Object object) {
            CouponViewHolder holder = (CouponViewHolder) viewHolder;
            CouponItem item = (CouponItem) object;

            String quantityText = item.quantity;
            holder.quantityText.setText(quantityText);

            // Charges that fail to parse show as 0, and trailing zeros are dropped, so "150.00"
            // shows as "150" and "1.50" as "1.5".
            BigDecimal chargesValue = BigDecimal.ZERO;
            try {
                chargesValue = new BigDecimal(item.charges);
            } catch (Exception e) {
            }
            String chargesText = chargesValue.stripTrailingZeros().toPlainString();
            holder.chargesText.setText(chargesText);

            String dateString = "";
            // Converts the server timestamp from year-month-day 24-hour form into day-month-year
            // 12-hour form with an AM/PM marker; if parsing fails, the date cell is left blank.
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.createdAt);
                dateString = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.dateText.setText(dateString);

            String remarkText = item.remark;
            holder.remarkText.setText(remarkText);
        }

        public final class CouponViewHolder extends ItemViewHolder<CouponItem> {

            public final TextView quantityText, chargesText, dateText, remarkText;

            public CouponViewHolder(View itemView) {
                super(itemView);

                quantityText = itemView.findViewById(R.id.tvQuantity);
                chargesText = itemView.findViewById(R.id.tvCharges);
                dateText = itemView.findViewById(R.id.tvDate);
                remarkText = itemView.findViewById(R.id.tvRemark);
            }
        }
    }

    /**
     * Opens registration without waiting for a result, so the status and list are not refreshed on
     * return.
     */
    public void onRegisterUTIClick(View view) {
        startActivity(new Intent(UTIServices.this, UTIRegistration.class));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
