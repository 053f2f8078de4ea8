/*
 * Shows a searchable, paged list of money transfer transactions, filtered by an optional date
 * range and transaction ID. Each search runs in two steps. restartSearch posts a count request,
 * and onResult, on the count reply, stores the total and calls fetchTransactionPage, whose reply
 * is parsed into row maps and shown through HistoryAdapter. The shared requestType field tells
 * onResult which of the two replies it is handling. The shared offset field, the number of rows
 * held, both picks the start of the next page and decides whether a page reply builds a new list
 * or extends it. The two date fields are filled through date picker dialogs that read and write
 * dd/MM/yyyy text.
 */
package com.fennotro.money_transfer.dmt;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EmptyRecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listadapter.AdapterManager;
import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;
import listadapter.ObservableList;

public class DMTTransactionHistory1 extends AppCompatActivity implements ResponseListener  {

    public EditText fromDateInput, toDateInput, transactionIdInput;
    public Button searchButton;
    public EmptyRecyclerView recyclerView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    public AdapterManager adapterManager;
    /**
     * Holds every row loaded for the current search. A new list replaces it on each first page, so
     * rows from an earlier search do not carry over.
     */
    public ObservableList<HashMap<String, String>> resultList = new ObservableList<>();
    public DMTTransactionHistoryLoadMoreListener paginator;

    /**
     * offset counts the rows already in resultList and is sent as the start of the next page;
     * totalCount is the figure from the count reply. For example, after a first page of 20 rows
     * offset is 20, so the next page request carries offset 20.
     */
    public int offset = 0, totalCount = 0;
    // Tells which request the next response belongs to: the total count or a page of transactions
    public Integer requestType = 0;
    /**
     * These are the only two values onResult acts on; the initial 0 matches neither, so a
     * successful reply is ignored until restartSearch or fetchTransactionPage has set one of them.
     */
    public final Integer countRequestType = 1, listRequestType = 2;

    /**
     * Opens a date picker on the date already typed in the from field, or on today when the field
     * is blank, and writes the chosen day back as dd/MM/yyyy text.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            // Reached only with non-blank text; otherwise the calendar keeps the current time from
            // getInstance, so the picker opens on today.
            calendar.setTime(date);
        }
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, month, dayOfMonth) -> {
            Date date;
            try {
                // DatePicker months count from 0, so 1 is added: the third month arrives as 2 and
                // is written as 3, which the dd/MM/yyyy pattern accepts without a leading zero.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }

            // Formatting pads the day and month to two digits, so day 5 of month 3 is written as
            // 05/03 followed by the year.
            String strDate = TextFormat.formatDate("dd/MM/yyyy", date);
            fromDateInput.setText(strDate);

        }, mYear, mMonth, mDay);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works like onFromDateClick but for the to field. The two pickers are independent, so nothing
     * here stops the to date from falling before the from date.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, month, dayOfMonth) -> {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }

            String strDate = TextFormat.formatDate("dd/MM/yyyy",date);
            toDateInput.setText(strDate);
        }, mYear, mMonth, mDay);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmttransaction_history1);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionIdInput = findViewById(R.id.txtTransactionID);
        recyclerView = findViewById(R.id.rvReport);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        recyclerView.setEmptyView(emptyView);

        // Runs a first search as soon as the views are bound, so the screen opens with results for
        // blank filters.
        restartSearch();

        ViewUtils.setup(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Starts a new search. It resets offset to 0 so that the coming page reply rebuilds the list,
     * and it shows the shimmer placeholder instead of the list. It asks the server only for the
     * count; onResult requests the first page once that count arrives.
     */
    public final void restartSearch() {
        offset = 0;
        shimmerLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        HashMap<String, String> jsonParams = new HashMap<>();

        // A blank date is sent as an empty string. A filled one is converted from the dd/MM/yyyy
        // shown on screen to yyyy-MM-dd for the server. Text that fails to parse is logged and
        // also sent as an empty string.
        String strFromDate = "";
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date fromDate = null;
            try {
                fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(fromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String strToDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date toDate = null;
            try {
                toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                strToDate = new SimpleDateFormat("yyyy-MM-dd").format(toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        FormFields.putEncrypted(strFromDate, jsonParams, "from_date", strToDate, "to_date");
        FormFields.putEncryptedText(transactionIdInput, jsonParams, "transaction_id");
        // Set before sending so that onResult reads the reply as the count.
        requestType = countRequestType;
        new ApiRequestTask(this, this, ApiUrls.DMT_TRANSACTION_COUNT, jsonParams, this, false).send();
    }

    /**
     * Dispatches on requestType, handling either the count reply or a page reply.
     */
    @Override
    public final void onResult(String response, boolean isError) {
        // An error reply hides the shimmer and brings the list back as it was.
        if (!isError) {
            if (requestType.compareTo(countRequestType) == 0) {
                // Count stays 0 when the reply is not valid JSON, has no count key, or holds text
                // that is not an integer such as 12a. The page request is sent in every one of
                // these cases.
                Integer count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String strCount = jsonObject.getString("count");

                    try {
                        count = Integer.parseInt(strCount);
                    } catch (Exception e) {
                        count = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                totalCount = count;
                fetchTransactionPage();
            } else if (requestType.compareTo(listRequestType) == 0) {
                ArrayList<HashMap<String, String>> list = new ArrayList<>();
                try {
                    // If the reply fails to parse, or a row lacks any of the keys read here,
                    // parsing stops at that point; rows read before it are kept and shown.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        String sender = jsonObject.getString("sender");
                        String account_number = jsonObject.getString("account_number");
                        String amount = jsonObject.getString("amount");
                        String gst = jsonObject.getString("gst");
                        String status = jsonObject.getString("status");
                        String ref_no = jsonObject.getString("ref_no");
                        String txn_id = jsonObject.getString("txn_id");
                        String description = jsonObject.getString("description");
                        String banking_name = jsonObject.getString("banking_name");
                        String created_at = jsonObject.getString("created_at");
                        String operator_name = jsonObject.getString("operator_name");
                        String charges = jsonObject.getString("charges");
                        String tds = jsonObject.getString("tds");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("sender", sender);
                        map.put("account_number", account_number);
                        map.put("amount", amount);
                        // The server's charges value is stored under ccf, the key the details
                        // screen reads for its charges row and total.
                        map.put("ccf", charges);
                        map.put("gst", gst);
                        map.put("tds", tds);
                        map.put("status", status);
                        map.put("ref_no", ref_no);
                        map.put("txn_id", txn_id);
                        map.put("description", description);
                        map.put("banking_name", banking_name);
                        map.put("created_at", created_at);
                        // name is set empty for every row built here, which makes the details
                        // screen hide its bank row.
                        map.put("name", "");
                        map.put("operator_name", operator_name);

                        list.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The first page sets up the list, later pages are appended to it
                if (offset == 0) {
                    adapterManager = new AdapterManager();
                    recyclerView.setAdapter(adapterManager);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(layoutManager);
                    resultList = new ObservableList<>();
                    HistoryAdapter adapter = new HistoryAdapter(this);

                    resultList.addAll(list);

                    adapterManager.addItemAdapter(adapter);
                    adapterManager.setItems(resultList);
                    paginator = new DMTTransactionHistoryLoadMoreListener(this, recyclerView);


                    adapterManager.setLoadingFooter(paginator);
                    adapterManager.registerAdapterDataObserver(new DMTTransactionHistoryAdapterObserver(this));
                } else {
                    // A later page is appended to the existing list. The paginator's resumeLoading
                    // is called before the adapter is told its data changed.
                    resultList.addAll(list);
                    paginator.resumeLoading();
                    adapterManager.notifyDataSetChanged();
                }

                // offset follows the number of rows held. For example, 20 rows plus a second page
                // of 15 make it 35, the start sent with the next page request.
                offset = resultList.size();
                recyclerView.setVisibility(View.VISIBLE);
                shimmerLayout.setVisibility(View.GONE);

                // Checked after every page. When the rows held equal the count, for example 35 of
                // 35, the paginator's fetchNextPage is called.
                if (offset == totalCount) {
                    paginator.fetchNextPage();
                }
            }
        } else {
            shimmerLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reruns the whole count-then-page sequence with the filters as they stand now.
     */
    public void onSearchClick(View view) {
        restartSearch();
    }

    /**
     * Requests one page of rows starting at offset, building the filters the same way
     * restartSearch does. Its reply is read as a page because requestType is set to
     * listRequestType just before sending.
     */
    public final void fetchTransactionPage() {
        HashMap<String, String> jsonParams = new HashMap<>();

        String strFromDate = "";
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date fromDate = null;
            try {
                fromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                strFromDate = new SimpleDateFormat("yyyy-MM-dd").format(fromDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String strToDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date toDate = null;
            try {
                toDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                strToDate = new SimpleDateFormat("yyyy-MM-dd").format(toDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        FormFields.putEncrypted(strFromDate, jsonParams, "from_date", strToDate, "to_date");
        FormFields.putEncryptedText(transactionIdInput, jsonParams, "transaction_id");
        // offset is encrypted with AppUtils.encrypt, like the other fields sent with the request.
        jsonParams.put("offset", AppUtils.encrypt(String.valueOf(offset)));
        requestType = listRequestType;
        new ApiRequestTask(this, this, ApiUrls.DMT_TRANSACTION_HISTORY, jsonParams, this, false).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Binds each row map to the dmt_transaction_view layout. isForViewType accepts any HashMap, so
     * every row in resultList is drawn by this adapter.
     */
    public final class HistoryAdapter extends ItemAdapter {
        public final Context context;
        public final int layoutResId;

        public final class HistoryViewHolder extends ItemViewHolder<HashMap<String, String>> {
            public final TextView amountView;
            public final TextView statusView;
            public final TextView senderView;
            public final TextView receiverView;
            public final TextView transactionIdView;
            public final TextView dateView;
            public final TextView operatorView;

            public HistoryViewHolder(View view) {
                super(view);

                amountView = view.findViewById(R.id.tvAmount);
                statusView = view.findViewById(R.id.tvStatus);
                senderView = view.findViewById(R.id.tvSender);
                receiverView = view.findViewById(R.id.tvReceiver);
                transactionIdView = view.findViewById(R.id.tvTransactionID);
                dateView = view.findViewById(R.id.tvDate);
                operatorView = view.findViewById(R.id.tvOperator);
            }
        }

        public HistoryAdapter(Context context) {
            this.context = context;
            layoutResId = R.layout.dmt_transaction_view;
        }

        @Override
        public final boolean isForViewType(Object item) {
            return item instanceof HashMap<?, ?>;
        }

        @Override
        public final ItemViewHolder<?> createViewHolder(RecyclerView parent) {
            return new HistoryViewHolder(inflate(parent, layoutResId));
        }

        @Override
        public final void bindViewHolder(ItemViewHolder<?> holder, Object item) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            HashMap<String, String> map = (HashMap<String, String>) item;

            String amount = map.get("amount");
            String status = map.get("status");
            String sender = map.get("sender");
            String banking_name = map.get("banking_name");
            String transaction_id = map.get("txn_id");
            String created_at = map.get("created_at");
            String operator_name = map.get("operator_name");

            viewHolder.amountView.setText(amount);
            viewHolder.operatorView.setText(operator_name);

            // The server's status text is compared exactly with each TransactionStatus name; only
            // these five values set a label and colour.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.green));
                viewHolder.statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                viewHolder.statusView.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                viewHolder.statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.yellow));
                viewHolder.statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.blue));
                viewHolder.statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                viewHolder.statusView.setTextColor(getResources().getColor(R.color.gray));
                viewHolder.statusView.setText(R.string.request);
            }
            viewHolder.senderView.setText(sender);
            viewHolder.receiverView.setText(banking_name);

            String strTransactionID = "Tx. ID " + transaction_id;
            viewHolder.transactionIdView.setText(strTransactionID);

            // Starts as the current time and stays so when created_at fails to parse, so a bad
            // timestamp is shown as the moment of binding.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Shown in 12-hour form: a time of 14:05:00 in the reply is shown as 02:05:00 PM after
            // the day.
            String strCreatedAt = TextFormat.formatDate("dd/MM/yyyy hh:mm:ss aa", date);
            viewHolder.dateView.setText(strCreatedAt);

            // The listener gets the whole row map, with every key built in onResult, not only the
            // fields shown in the row.
            viewHolder.itemView.setOnClickListener(new TransactionDetailsClickListener(this, map));
            ViewUtils.setup(viewHolder.itemView);

        }
    }
}
