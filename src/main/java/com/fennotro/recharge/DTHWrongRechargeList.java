/*
 * Shows the user's wrong-recharge reports as a paged list. onCreate requests a total count with
 * state STATE_COUNT. onResult stores it in totalCount and calls fetchItems, which switches state
 * to STATE_LIST and requests the page starting at loadedCount. The first list response builds the
 * AdapterManager with WrongRechargeAdapter, the DthWrongRechargeLoader footer and a
 * ListUpdateObserver; each later list response appends to items, calls loader.resumeLoading and
 * refreshes the adapter. After every list response loadedCount equals items.size(), so it serves
 * as the next offset, and a shimmer placeholder covers the list until the first response or an
 * error.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus2;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listadapter.AdapterManager;
import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;
import listadapter.ObservableList;

import app.paymentmenu.DthWrongRechargeLoader;
import app.paymentmenu.ListUpdateObserver;

public class DTHWrongRechargeList extends AppCompatActivity implements ResponseListener {

    public RelativeLayout emptyView;
    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerView;

    /**
     * Tells onResult whether a response is the count or a page; 0 matches neither.
     */
    public Integer state = 0;
    public final Integer STATE_COUNT = 1;
    public final Integer STATE_LIST = 2;

    /**
     * Rows held so far, also the offset of the next page request.
     */
    public int loadedCount = 0;
    /**
     * Total from the count request; 0 if it was missing or not a number.
     */
    public int totalCount = 0;

    /**
     * Created with the first page and reused for every later page.
     */
    public DthWrongRechargeLoader loader;

    /**
     * One report row, holding the response fields as text.
     */
    public final class WrongRechargeItem {
        public final String icon, correctNumber, status, refNumber, description, adminRemark, createdAt, incorrectNumber;

        public WrongRechargeItem(
                String icon, String correctNumber, String status,
                String refNumber, String description, String adminRemark,
                String createdAt, String incorrectNumber
        ) {
            this.icon = icon;
            this.correctNumber = correctNumber;
            this.status = status;
            this.refNumber = refNumber;
            this.description = description;
            this.adminRemark = adminRemark;
            this.createdAt = createdAt;
            this.incorrectNumber = incorrectNumber;
        }
    }

    /**
     * Claims only WrongRechargeItem objects and binds each one into an incorrect_recharge_view
     * row.
     */
    public final class WrongRechargeAdapter extends ItemAdapter {

        public final Context context;
        public final int layoutId;

        public final class WrongRechargeViewHolder extends ItemViewHolder<WrongRechargeItem> {

            public final ImageView icon;
            public final TextView refNumber, status, wrongNumber, rightNumber, description, remark, date;

            public WrongRechargeViewHolder(View itemView) {
                super(itemView);

                icon = itemView.findViewById(R.id.ivOperator);
                refNumber = itemView.findViewById(R.id.tvReferenceNumber);
                status = itemView.findViewById(R.id.tvStatus);
                wrongNumber = itemView.findViewById(R.id.tvWrongNumber);
                rightNumber = itemView.findViewById(R.id.tvRightNumber);
                description = itemView.findViewById(R.id.tvDescription);
                remark = itemView.findViewById(R.id.tvRemark);
                date = itemView.findViewById(R.id.tvDate);
            }
        }

        public WrongRechargeAdapter(Context context) {
            super();
            this.context = context;
            this.layoutId = R.layout.incorrect_recharge_view;
        }

        @Override
        public final boolean isForViewType(Object item) {
            return item instanceof WrongRechargeItem;
        }

        @Override
        public final ItemViewHolder createViewHolder(RecyclerView parent) {
            return new WrongRechargeViewHolder(ItemAdapter.inflate(parent, layoutId));
        }

        @Override
        public final void bindViewHolder(ItemViewHolder holder, Object item) {
            WrongRechargeViewHolder vHolder = (WrongRechargeViewHolder) holder;
            WrongRechargeItem rechargeItem = (WrongRechargeItem) item;

            String icon = rechargeItem.icon;
            AppUtils.loadBannerImage(context, vHolder.icon, icon);
            vHolder.refNumber.setText(rechargeItem.refNumber);
            vHolder.wrongNumber.setText(rechargeItem.incorrectNumber);
            vHolder.rightNumber.setText(rechargeItem.correctNumber);
            vHolder.description.setText(rechargeItem.description);
            vHolder.remark.setText(rechargeItem.adminRemark);

            String date = "";
            try {
                // Converts the server time from year-first 24-hour form to day-first 12-hour form
                // with an AM/PM marker; a null or unparseable createdAt leaves the date blank.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = simpleDateFormat.parse(rechargeItem.createdAt);
                simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
                date = simpleDateFormat.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }
            vHolder.date.setText(date);

            // Status is matched against the string forms of TransactionStatus2 values, then "0" is
            // shown as a request; any other value sets neither text nor color here.
            if(rechargeItem.status.equals(TransactionStatus2.APPROVED.toString())) {
                vHolder.status.setTextColor(getResources().getColor(R.color.green));
                vHolder.status.setText(R.string.approved);
            } else if(rechargeItem.status.equals(TransactionStatus2.REJECTED.toString())) {
                vHolder.status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                vHolder.status.setText(R.string.rejected);
            } else if(rechargeItem.status.equals(TransactionStatus2.PROCESSING.toString())) {
                vHolder.status.setTextColor(getResources().getColor(R.color.yellow));
                vHolder.status.setText(R.string.processing);
            } else if(rechargeItem.status.equals(TransactionStatus2.FAILED.toString())) {
                vHolder.status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                vHolder.status.setText(R.string.failed);
            } else if(rechargeItem.status.equals("0")) {
                vHolder.status.setTextColor(getResources().getColor(R.color.gray));
                vHolder.status.setText(R.string.request);
            }
        }
    }

    public AdapterManager adapter;
    /**
     * Starts empty and is replaced by a new list when the first page arrives.
     */
    public ObservableList<WrongRechargeItem> items = new ObservableList<>();

    public final void fetchItems() {
        // Set before sending so the response is read as a page.
        state = STATE_LIST;

        HashMap<String, String> params = new HashMap<>();
        // The offset equals the rows already loaded: 0 for the first page, then for example 20
        // after a first page of 20 rows.
        params.put("offset", AppUtils.encrypt(String.valueOf(loadedCount)));

        new ApiRequestTask(this, this, ApiUrls.wrongRechargeListUrl, params, this, false).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            // Count response: a missing count, non-JSON body or non-numeric value all leave count
            // at 0, and the first page is fetched either way.
            if(state.compareTo(STATE_COUNT) == 0) {
                int count = 0;
                try {
                    String countValue = new JSONObject(result).getString("count");
                    try {
                        count = Integer.parseInt(countValue);
                    } catch (Exception e) {
                        // A non-numeric count is treated as 0
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                fetchItems();
            } else if(state.compareTo(STATE_LIST) == 0) {
                ArrayList<WrongRechargeItem> rechargeItems = new ArrayList<>();
                try {
                    // A parse failure keeps the rows read before it; they are still added below.
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String operator_id = jsonObject.getString("operator_id");
                        String icon = jsonObject.getString("icon");
                        String correct_number = jsonObject.getString("correct_number");
                        String status = jsonObject.getString("status");
                        String ref_no = jsonObject.getString("ref_no");
                        String description = jsonObject.getString("description");
                        String admin_remark = jsonObject.getString("admin_remark");
                        String created_at = jsonObject.getString("created_at");
                        String incorrect_number = jsonObject.getString("incorrect_number");

                        WrongRechargeItem rechargeItem = new WrongRechargeItem(
                                icon, correct_number, status, ref_no,
                                description, admin_remark, created_at, incorrect_number
                        );
                        rechargeItems.add(rechargeItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The adapter is null only before the first page, so this setup runs once.
                if(adapter == null) {
                    adapter = new AdapterManager();
                    recyclerView.setAdapter(adapter);
                    // Rows are laid out in a single vertical list.
                    LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(gridLayoutManager);

                    // A fresh list is created here so the adapter and items share one instance
                    // from the first page on.
                    items = new ObservableList<>();
                    items.addAll(rechargeItems);

                    ItemAdapter itemAdapter = new WrongRechargeAdapter(this);
                    adapter.addItemAdapter(itemAdapter);
                    adapter.setItems(items);

                    loader = new DthWrongRechargeLoader(this, recyclerView);
                    adapter.setLoadingFooter(loader);
                    adapter.registerAdapterDataObserver(new ListUpdateObserver(this));
                } else {
                    // Later pages are appended to the same list, so earlier rows stay in place.
                    items.addAll(rechargeItems);

                    loader.resumeLoading();
                    adapter.notifyDataSetChanged();
                }

                // Recomputed from the list size rather than incremented, so the next offset always
                // matches the rows held.
                loadedCount = items.size();
                recyclerView.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);

                // Reached when every counted row is loaded: with totalCount 25 and pages of 20 and
                // 5 rows, loadedCount goes 20 then 25. A count of 0 with an empty first page also
                // meets it.
                if(loadedCount == totalCount) {
                    loader.fetchNextPage();
                }
            }
        } else {
            // On an error the shimmer is hidden and the list shown as it stands; after a failed
            // count request no page is ever requested.
            shimmerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthwrong_recharge_list);

        getSupportActionBar().setTitle(R.string.dth_wrong_recharge);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmerView);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.rvHistory);
        recyclerView.setEmptyView(emptyView);

        // Starts from offset 0 with no known total. The shimmer stays visible until the first page
        // arrives or a request fails.
        loadedCount = 0;
        totalCount = 0;
        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        // Set before the count request so its response is read as the total.
        state = STATE_COUNT;
        new ApiRequestTask(this, this, ApiUrls.countUrl, new HashMap<>(),
                this, false).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
