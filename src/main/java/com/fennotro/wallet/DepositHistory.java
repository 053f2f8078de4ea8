/*
 * Shows the user's deposit requests as a paged, scrolling list. On creation it shows a shimmer
 * placeholder and asks the server for the total count. onResult stores that count and then asks
 * for the first page. Each page reply is parsed into DepositItem rows, which HistoryAdapter binds.
 * The requestType field is set just before every send and read in onResult, so each reply is
 * treated as belonging to the most recently sent request. The offset and totalCount fields
 * together decide when scrollLoader.fetchNextPage is called.
 */
package com.fennotro.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.TransactionStatus2;
import com.fennotro.data.ResponseListener;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import java.math.BigDecimal;
import java.text.ParseException;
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

import app.wallet.menu.DepositHistoryLoadMore;
import app.wallet.menu.DepositHistoryObserver;

public class DepositHistory extends AppCompatActivity implements ResponseListener {

    /**
     * One display-ready row. The amount is already normalized, the date is formatted or empty, and
     * paymentMode holds a localized label or an empty string.
     */
    public final class DepositItem {
        public final String utrNumber;
        public final String amount;
        public final String status;
        public final String date;
        public final String paymentMode;

        public DepositItem(String utrNumber, String amount, String status, String date, String paymentMode){
            this.utrNumber = utrNumber;
            this.amount = amount;
            this.status = status;
            this.date = date;
            this.paymentMode = paymentMode;
        }
    }

    public EmptyRecyclerView recyclerView;
    public ShimmerFrameLayout shimmerView;
    public AdapterManager adapter;
    public DepositHistoryLoadMore scrollLoader;

    /**
     * After each page, offset equals the number of rows loaded and is sent as the next request's
     * offset. totalCount comes from the count reply and is 0 when that reply is missing or not
     * numeric.
     */
    public int offset = 0, totalCount = 0;
    public ObservableList<DepositItem> items = new ObservableList<>();

    // Tells which request the pending response belongs to: the total count or one page of items.
    public Integer requestType = 0;
    /**
     * onResult compares requestType against these two values with compareTo. Any other value makes
     * a successful reply do nothing.
     */
    public final Integer countRequest = 1, listRequest = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_history);
        getSupportActionBar().setTitle(R.string.deposit_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (EmptyRecyclerView) findViewById(R.id.rvReport);
        shimmerView = (ShimmerFrameLayout) findViewById(R.id.shimmerReportView);

        RelativeLayout lLtriggedSelfAdvice = findViewById(R.id.empty_view);
        recyclerView.setEmptyView(lLtriggedSelfAdvice);

        // The shimmer stays up until the first page has been handled or a request fails.
        shimmerView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        requestType = countRequest;
        HashMap<String, String> params = new HashMap<>();
        // The activity is passed as the listener, so the reply arrives in onResult while
        // requestType is already countRequest. No parameters are sent.
        new ApiRequestTask(DepositHistory.this, DepositHistory.this, ApiUrls.DEPOSIT_HISTORY_COUNT, params, DepositHistory.this, false).send();
    }

    public final void requestPage(){
        requestType = listRequest;
        HashMap<String, String> params = new HashMap<>();
        // The offset is encrypted through AppUtils.encrypt before sending. The first page goes out
        // with offset 0; after 10 rows are loaded, the next request carries 10.
        params.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        new ApiRequestTask(DepositHistory.this, DepositHistory.this, ApiUrls.DEPOSIT_HISTORY, params, DepositHistory.this, false).send();
    }

    @Override
    public final void onResult(String response, boolean hasError) {
        if (!hasError) {
            if (requestType.compareTo(countRequest) == 0) {
                // If the "count" key is missing, the JSONException is only printed, and a
                // non-numeric value falls back to 0. Either way the first page is still requested.
                Integer count = 0;
                try {
                    String strLoanCardRequestHistory = new JSONObject(response).getString("count");
                    try {
                        count = Integer.parseInt(strLoanCardRequestHistory);
                    } catch (Exception e) { count = 0; }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                requestPage();
            }
            else if (requestType.compareTo(listRequest) == 0) {
                ArrayList<DepositItem> tmp = new ArrayList<>();
                try {
                    // The whole reply must be a JSON array. A missing key on any element throws,
                    // which stops the loop. Rows parsed before that point stay in tmp and are
                    // still shown.
                    JSONArray depositRequests = new JSONArray(response);
                    for (int i = 0; i < depositRequests.length(); i++) {
                        JSONObject depositRequest = depositRequests.getJSONObject(i);
                        String utrNumber = depositRequest.getString("utr_number");
                        String amount = depositRequest.getString("amount");
                        String status = depositRequest.getString("status");
                        String requestDate = depositRequest.getString("request_date");

                        // Converts the 24-hour server timestamp into day/month/year with a 12-hour
                        // clock and an AM/PM marker, using the default locale and time zone. If
                        // parsing fails, date stays empty.
                        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = "";
                        try {
                            Date d = inputFormat.parse(requestDate);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                            date = sdf.format(d);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        BigDecimal numberFormat = BigDecimal.ZERO;
                        // stripTrailingZeros().toPlainString() below turns "1500.50" into "1500.5"
                        // and "1000.00" into "1000" instead of "1E+3". An unparsable amount is
                        // shown as "0".
                        try { numberFormat = new BigDecimal(amount); } catch (Exception e) { numberFormat = BigDecimal.ZERO; }
                        String strPaymentMode = depositRequest.getString("payment_mode");
                        int paymentMode = 0;
                        // A non-numeric payment_mode leaves the code at 0, which matches no case.
                        // Codes 1 to 12 map to string resources; any other code gives an empty
                        // label.
                        try { paymentMode = Integer.parseInt(strPaymentMode); } catch (Exception e) { }
                        String paymentModeStatus = "";
                        switch (paymentMode) {
                            case 1: paymentModeStatus = getResources().getString(R.string.cash); break;
                            case 2: paymentModeStatus = getResources().getString(R.string.cheque); break;
                            case 3: paymentModeStatus = getResources().getString(R.string.neft); break;
                            case 4: paymentModeStatus = getResources().getString(R.string.rtgs); break;
                            case 5: paymentModeStatus = getResources().getString(R.string.imps); break;
                            case 6: paymentModeStatus = getResources().getString(R.string.upi); break;
                            case 7: paymentModeStatus = getResources().getString(R.string.third_party_app); break;
                            case 8: paymentModeStatus = getResources().getString(R.string.upi_app_payment); break;
                            case 9: paymentModeStatus = getResources().getString(R.string.collect_pay_request); break;
                            case 10: paymentModeStatus = getResources().getString(R.string.upi_payment); break;
                            case 11: paymentModeStatus = getResources().getString(R.string.qr); break;
                            case 12: paymentModeStatus = getResources().getString(R.string.payment_gateway); break;
                        }
                        tmp.add(new DepositItem(utrNumber, numberFormat.stripTrailingZeros().toPlainString(), status, date, paymentModeStatus));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Whenever offset is still 0 at a page reply, the adapter, layout manager, loading
                // footer and data observer are created and attached.
                if (offset == 0) {
                    adapter = new AdapterManager();
                    recyclerView.setAdapter(adapter);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(DepositHistory.this));

                    // The list is replaced with a new one, so the adapter holds exactly this
                    // page's rows.
                    items = new ObservableList<>();
                    items.addAll(tmp);
                    adapter.addItemAdapter(new HistoryAdapter());
                    adapter.setItems(items);


                    scrollLoader = new DepositHistoryLoadMore(this,recyclerView);
                    adapter.setLoadingFooter(scrollLoader);
                    adapter.registerAdapterDataObserver(new DepositHistoryObserver(this));

                } else {
                    // Later pages append to the same list that the adapter already holds. The
                    // footer's loading is then resumed and the whole list is refreshed.
                    items.addAll(tmp);
                    scrollLoader.resumeLoading();
                    adapter.notifyDataSetChanged();
                }

                // offset becomes the running row count. For example, two replies of 10 rows leave
                // it at 20.
                offset = items.size();
                recyclerView.setVisibility(View.VISIBLE);
                shimmerView.setVisibility(View.GONE);
                // The check is exact equality. With totalCount 25, the call happens only when
                // offset is exactly 25. With a count of 0 and an empty first page, 0 equals 0 and
                // the call is made at once.
                if (offset == totalCount) scrollLoader.fetchNextPage();
            }
        } else {
            // A failure of either request ends the loading state. requestType keeps its value and
            // the list shows whatever rows it already had.
            shimmerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row type registered with AdapterManager through addItemAdapter. It claims only DepositItem
     * values and inflates deposit_history_view for each one.
     */
    public final class HistoryAdapter extends ItemAdapter {
        public final int layoutId;

        public HistoryAdapter(){
            this.layoutId = R.layout.deposit_history_view;
        }

        @Override
        public final boolean isForViewType(Object value) {
            return value instanceof DepositItem;
        }

        @Override
        public final ItemViewHolder createViewHolder(RecyclerView parent) {
            return new HistoryViewHolder(ItemAdapter.inflate(parent,this.layoutId));
        }

        @Override
        public final void bindViewHolder(ItemViewHolder holder, Object item) {
            // These casts rely on isForViewType having accepted only DepositItem values for this
            // adapter.
            HistoryViewHolder holder1 = (HistoryViewHolder) holder;
            DepositItem deposit = (DepositItem) item;

            String amount = deposit.amount;
            holder1.amountView.setText(amount);

            // The UTR number is shown behind a fixed "Tx. No. " prefix. The amount and date are
            // shown as already prepared during parsing.
            String transactionNumber = "Tx. No. " + deposit.utrNumber;
            holder1.transactionView.setText(transactionNumber);
            holder1.dateView.setText(deposit.date);

            holder1.paymentModeView.setText(deposit.paymentMode);

            // An unknown status leaves the status text and background untouched.
            String status = deposit.status;
            // The match against TransactionStatus2 names is exact and case-sensitive.
            if (status.equals(TransactionStatus2.APPROVED.toString())) {
                // REJECTED and FAILED share the same dark red background and differ only in their
                // text. APPROVED uses green and PROCESSING uses yellow.
                holder1.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(R.color.green));
                holder1.statusView.setText(R.string.approved);
            } else if (status.equals(TransactionStatus2.REJECTED.toString())) {
                holder1.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(android.R.color.holo_red_dark));
                holder1.statusView.setText(R.string.rejected);
            } else if (status.equals(TransactionStatus2.PROCESSING.toString())) {
                holder1.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(R.color.yellow));
                holder1.statusView.setText(R.string.processing);
            } else if( status.equals(TransactionStatus2.FAILED.toString())) {
                holder1.backgroundLayout.setBackgroundColor(DepositHistory.this.getResources().getColor(android.R.color.holo_red_dark));
                holder1.statusView.setText(R.string.failed);
            }
        }

        /**
         * Looks up the six row views once per inflated row, so binding only has to set text and
         * colours.
         */
        public final class HistoryViewHolder extends ItemViewHolder<DepositItem> {
            public final TextView amountView, transactionView, paymentModeView, statusView, dateView;
            public final LinearLayout backgroundLayout;

            public HistoryViewHolder(View view) {
                super(view);
                this.amountView = (TextView) view.findViewById(R.id.tvAmount);
                this.transactionView = (TextView) view.findViewById(R.id.tvTransactionNumber);
                this.paymentModeView = (TextView) view.findViewById(R.id.tvPaymentMode);
                this.backgroundLayout = (LinearLayout) view.findViewById(R.id.backgroundLayout);
                this.statusView = (TextView) view.findViewById(R.id.tvStatus);
                this.dateView = (TextView) view.findViewById(R.id.tvDate);
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button, and the result of the superclass call is
        // returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
