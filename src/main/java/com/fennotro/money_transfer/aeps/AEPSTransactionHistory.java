/*
 * Lists AEPS transaction history for an optional date range and transaction ID, fetched from the
 * server and shown row by row. onCreate binds the views and calls loadTransactions, which formats
 * and encrypts the filters and sends the request. The reply comes back to onResult, which turns
 * each JSON object into a string map and hands the list to TransactionAdapter. Tapping a row opens
 * AEPSTransactionHistoryDetails with that row's map. Pending rows offer a status check, and a
 * successful check reply reloads the whole list through loadTransactions. The date fields hold
 * dd/MM/yyyy text, written by the date pickers and read whenever a search runs.
 */
package com.fennotro.money_transfer.aeps;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AEPSTransactionHistory extends AppCompatActivity implements ResponseListener {

    public static final int ZERO = 0;

    /**
     * Filter inputs. The date fields hold dd/MM/yyyy text set by the pickers, and all three fields
     * are read on every load.
     */
    public EditText fromDate, toDate, transactionId;
    public ListView transactionList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    public Button searchButton;
    /**
     * Renders one transaction map per row and is also the listener for each row's status check
     * reply, so a check result can reload the outer activity's list.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {

        public final Context context;
        public final int layoutResId;
        /**
         * The same list the adapter was built with. Rows are looked up here by position.
         */
        public final ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.aeps_transaction_view, items);
            this.context = context;
            this.layoutResId = R.layout.aeps_transaction_view;
            this.items = items;
        }

        @Override
        public final void onResult(String result, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(context, message);
                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView bankName = view.findViewById(R.id.tvBankName);
            TextView operator = view.findViewById(R.id.tvOperator);
            TextView status = view.findViewById(R.id.tvStatus);
            TextView amount = view.findViewById(R.id.tvAmount);
            TextView transactionId = view.findViewById(R.id.tvTransactionID);
            TextView date = view.findViewById(R.id.tvDate);
            Button checkStatus = view.findViewById(R.id.btnCheckStatus);
            LinearLayout layoutOther = view.findViewById(R.id.otherLayout);
            TextView aadhaarNumber = view.findViewById(R.id.tvAadhaarNumber);
            TextView bank = view.findViewById(R.id.tvBank);
            TextView description = view.findViewById(R.id.tvDescription);

            // Both start hidden on every inflated row; the check button is made visible below only
            // for pending rows.
            layoutOther.setVisibility(View.GONE);
            checkStatus.setVisibility(View.GONE);

            HashMap<String, String> row = items.get(position);

            String payeeName = row.get("bank_name");
            String operatorName = row.get("operator_name");
            String statusDescription = row.get("status");
            String transactionAmount = row.get("amount");
            String transactionNo = row.get("txn_id");
            String txnDate = row.get("txn_date");
            String transactionID = row.get("id");
            String message = row.get("description");

            amount.setText(getResources().getString(R.string.rupee) + " " + transactionAmount);

            // The status string is matched against TransactionStatus names. A value that matches
            // none of the three leaves the status view as the layout defines it and keeps the
            // check button hidden.
            if (statusDescription.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(context.getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusDescription.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusDescription.equals(TransactionStatus.PENDING.toString())) {
                ViewHelpers.showColoredText(context, R.color.yellow, status, R.string.pending);
                checkStatus.setVisibility(View.VISIBLE);
            }

            // Rows carrying an account number show it in place of the bank name.
            if (row.containsKey("account_number")) {
                bankName.setText("A/c No. " + row.get("account_number"));
            } else {
                bankName.setText(payeeName);
            }

            operator.setText(operatorName);
            transactionId.setText("Tx. ID " + transactionNo);
            description.setText(message);

            // If txn_date does not parse as yyyy-MM-dd HH:mm:ss, d keeps the current time, so the
            // row shows the present moment instead. A parsed time is shown in 12-hour form; for
            // example, 14:05:09 becomes 02:05:09 PM.
            Date d = new Date();
            try {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(txnDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String items = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d);
            date.setText(items);
            bank.setText(payeeName);
            if (row.containsKey("aadhaar_number")) {
                // Each word character that still has at least four word characters after it
                // becomes X, so only the last four remain: 12345678 becomes XXXX5678.
                String maskedAadhaarNumber = row.get("aadhaar_number").replaceAll("\\w(?=\\w{4})", "X");
                aadhaarNumber.setText(maskedAadhaarNumber);
            }

            checkStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> user = new HashMap<>();
                    // Sends this row's server id, encrypted, to the status check URL. The reply
                    // goes to this adapter's onResult.
                    user.put("id", AppUtils.encrypt(transactionID));
                    new ApiRequestTask(context, AEPSTransactionHistory.this, ApiUrls.AEPS_CHECK_STATUS, user, TransactionAdapter.this, true).send();
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, AEPSTransactionHistoryDetails.class);
                    // The row map is a HashMap and so is Serializable. The details screen reads it
                    // back with getSerializableExtra under the same Transaction key.
                    intent.putExtra("Transaction", row);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(view, checkStatus);

            return view;
        }
    }

    /**
     * Handles the history reply. The reply must be a JSON array of transaction objects. On error
     * the shimmer is hidden and the earlier list is shown again.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            transactionList.setVisibility(View.VISIBLE);
            // The returned list is the one filled below and given to a new adapter, so a
            // successful reply replaces the earlier rows entirely.
            ArrayList<HashMap<String, String>> items = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(result);
                // Keys read with getString are required. A missing key throws, the outer catch
                // ends the loop, and only the rows built before that object are listed.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String rrn = jsonObject.getString("rrn");
                    String transactionId = jsonObject.getString("txn_id");
                    String operatorId = jsonObject.getString("operator_id");
                    String amount = jsonObject.getString("amount");
                    // bank_name is optional and defaults to an empty string, which the details
                    // screen treats as having no bank.
                    String bankName = "";
                    if (jsonObject.has("bank_name")) {
                        bankName = jsonObject.getString("bank_name");
                    }
                    String date = jsonObject.getString("created_at");
                    String status = jsonObject.getString("status");
                    String surcharge = jsonObject.getString("surcharge");
                    String commission = jsonObject.getString("commission");
                    String description = jsonObject.getString("description");
                    String operatorName = jsonObject.getString("operator_name");
                    String id = jsonObject.getString("id");

                    // Amount, commission and surcharge fall back to zero when they are not
                    // numbers. They are stored with two decimals, rounded half up: 12.5 becomes
                    // 12.50, 3.456 becomes 3.46 and abc becomes 0.00.
                    BigDecimal bigDecimalAmount;
                    try {
                        bigDecimalAmount = new BigDecimal(amount);
                    } catch (Exception e) {
                        bigDecimalAmount = BigDecimal.ZERO;
                    }

                    BigDecimal bigDecimalCommission;
                    try {
                        bigDecimalCommission = new BigDecimal(commission);
                    } catch (Exception e) {
                        bigDecimalCommission = BigDecimal.ZERO;
                    }

                    BigDecimal bigDecimalSurcharge;
                    try {
                        bigDecimalSurcharge = new BigDecimal(surcharge);
                    } catch (Exception e) {
                        bigDecimalSurcharge = BigDecimal.ZERO;
                    }

                    //Create Map Object
                    HashMap<String, String> hm = new HashMap<>();
                    hm.put("rrn", rrn);
                    hm.put("txn_id", transactionId);
                    hm.put("operator_id", operatorId);
                    hm.put("amount", bigDecimalAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    hm.put("bank_name", bankName);
                    hm.put("txn_date", date);
                    hm.put("status", status);
                    hm.put("surcharge", bigDecimalSurcharge.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    hm.put("commission", bigDecimalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    hm.put("description", description);
                    hm.put("operator_name", operatorName);
                    hm.put("id", id);

                    // Optional keys are copied only when present, so the adapter and the details
                    // screen test them with containsKey. aadhaar_uid is stored as aadhaar_number
                    // and api_txn_id as order_id.
                    if (jsonObject.has("account_number")) {
                        hm.put("account_number", jsonObject.getString("account_number"));
                    }

                    if (jsonObject.has("ifsc")) {
                        hm.put("ifsc", jsonObject.getString("ifsc"));
                    }

                    if (jsonObject.has("bene_name")) {
                        hm.put("bene_name", jsonObject.getString("bene_name"));
                    }

                    if (jsonObject.has("aadhaar_uid")) {
                        hm.put("aadhaar_number", jsonObject.getString("aadhaar_uid"));
                    }

                    if (jsonObject.has("api_txn_id")) {
                        hm.put("order_id", jsonObject.getString("api_txn_id"));
                    }

                    if (jsonObject.has("account_balance")) {
                        hm.put("account_balance", jsonObject.getString("account_balance"));
                    }

                    items.add(hm);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The empty view is set after the adapter, so a reply with no rows shows it in place
            // of the list.
            TransactionAdapter adapter = new TransactionAdapter(this, items);
            transactionList.setAdapter(adapter);
            transactionList.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list behind the shimmer and posts the filters to the history URL; the reply
     * arrives in onResult. It is called on create, on each search and after each successful status
     * check reply.
     */
    public final void loadTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> transactionHistory = new HashMap<>();
        String fromDateValue = "";
        String toDateValue = "";

        // A filled date is reparsed from dd/MM/yyyy and sent as yyyy-MM-dd with the same day,
        // month and year. A blank or unparseable field leaves the value empty.
        if (!FormFields.trimmedTextEquals(fromDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
                fromDateValue = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!FormFields.trimmedTextEquals(toDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
                toDateValue = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        FormFields.putEncrypted(fromDateValue, transactionHistory, "from_date", toDateValue, "to_date");
        // The transaction ID is encrypted and put even when blank, so the transaction_id key is
        // always sent.
        transactionHistory.put("transaction_id", AppUtils.encrypt(transactionId.getText().toString().trim()));

        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.AEPS_TRANSACTION_HISTORY, transactionHistory, this, true);
        task.send();
    }

    /**
     * Opens a date picker that starts at the date already in the from-date field, or at today when
     * the field is blank, and writes the chosen date back as dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();

        if (!FormFields.trimmedTextEquals(fromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            c.setTime(date);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                // DatePicker months are zero-based, hence month + 1. The unpadded text, such as
                // 5/3 followed by the year, is parsed and reformatted, so the field reads 05/03
                // followed by the year.
                String currentDate = dayOfMonth + "/" + (month + 1) + "/" + year;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(currentDate);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                currentDate = TextFormat.formatDate("dd/MM/yyyy", date);
                fromDate.setText(currentDate);
            }
        }, year, month, day);

        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works like onFromDateClick but reads and writes the to-date field.
     */
    public void onToDateClick(View view) {
        final Calendar c = Calendar.getInstance();

        if (!FormFields.trimmedTextEquals(toDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            c.setTime(date);
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                String currentDate = dayOfMonth + "/" + (month + 1) + "/" + year;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(currentDate);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                currentDate = TextFormat.formatDate("dd/MM/yyyy", date);
                toDate.setText(currentDate);
            }
        }, year, month, day);

        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // All views must be bound before loadTransactions runs below, since it reads the filter
        // fields and toggles the list and the shimmer.
        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        transactionId = findViewById(R.id.txtTransactionID);
        transactionList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        loadTransactions();

        ViewUtils.applyClickEffect(searchButton, fromDate, toDate);
    }

    public void onSearchClick(View view) {
        // Reruns the request with whatever the filter fields hold at the moment of the click.
        loadTransactions();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Going up closes this screen the same way the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
