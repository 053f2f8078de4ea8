/*
 * Shows the user's money-transfer history, filtered by a from date, a to date and a transaction
 * ID. onCreate binds the views and fetches once with the fields as the layout leaves them; the
 * date-field handlers and the search button refill the filters and fetch again. fetchTransactions
 * hides the list behind a shimmer and sends the encrypted filters; the request reports back to
 * onResult on this activity, which builds one map per transaction and hands them to
 * TransactionAdapter. Tapping a row opens DMTTransactionHistoryDetails with that row's map.
 */
package com.fennotro.money_transfer.dmt;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTTransactionHistory extends AppCompatActivity implements ResponseListener {

    /**
     * Both date fields hold dd/MM/yyyy text; fetchTransactions and the date pickers parse them
     * with that pattern, so text in any other shape fails to parse.
     */
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public ListView transactionList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker for the from date, starting on the date already in the field, or on
     * today when the field is empty.
     */
    public void onFromDateClick(View v) {
        final Calendar c = Calendar.getInstance();

        // The field is parsed only when it is non-empty; otherwise the calendar keeps the current
        // date from Calendar.getInstance().
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                c.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                // On unparseable text, the Date returned by TextFormat.reportParseFailure becomes
                // the picker's starting date.
                c.setTime(TextFormat.reportParseFailure(e));
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(DMTTransactionHistory.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public final void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // The picker's month is zero-based, so one is added before building the
                        // string. Picking 5 March 2024 gives monthOfYear 2 and the unpadded text
                        // "5/3/2024", which the dd/MM/yyyy pattern still parses.
                        String dateString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        Date d;
                        try {
                            d = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
                        } catch (ParseException e) {
                            d = TextFormat.reportParseFailure(e);
                        }
                        // The parsed date goes back through TextFormat.formatDate with the same
                        // pattern, so the field is written in the format that fetchTransactions
                        // reads.
                        String date = TextFormat.formatDate("dd/MM/yyyy", d);
                        fromDateInput.setText(date);
                    }
                }, year, month, day);

        // The picker is handed to ViewHelpers.showUpToToday rather than shown here.
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirrors onFromDateClick but reads and writes the to-date field; a change to one handler's
     * parsing or format has to be made in both.
     */
    public void onToDateClick(View v) {
        final Calendar c = Calendar.getInstance();

        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                c.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim()));
            } catch (ParseException e) {
                c.setTime(TextFormat.reportParseFailure(e));
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(DMTTransactionHistory.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public final void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String dateString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                        Date d;
                        try {
                            d = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
                        } catch (ParseException e) {
                            d = TextFormat.reportParseFailure(e);
                        }
                        String date = TextFormat.formatDate("dd/MM/yyyy", d);
                        toDateInput.setText(date);
                    }
                }, year, month, day);

        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Called from onCreate and from the search button. Each call starts a new request, and the
     * shimmer stays on until onResult runs.
     */
    public final void fetchTransactions() {
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();

        // The dates are entered as dd/MM/yyyy and sent to the server as yyyy-MM-dd
        String fromDate = "";
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                Date fromDateValue = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // For example, "05/03/2024" becomes "2024-03-05". If parsing fails, only the stack
                // trace is printed and the filter is sent as an empty string, the same as an empty
                // field.
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(fromDateValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String toDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date toDateValue = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(toDateValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both dates go to FormFields.putEncrypted together with their keys, "from_date" and
        // "to_date".
        FormFields.putEncrypted(fromDate, data, "from_date", toDate, "to_date");
        // The trimmed transaction ID is encrypted and added even when it is empty.
        data.put("transaction_id", AppUtils.encrypt(transactionIdInput.getText().toString().trim()));

        // This activity is passed as the context and as the ResponseListener, so the reply arrives
        // in onResult.
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.transactionHistoryUrl, data, this, Boolean.FALSE);
        task.send();
    }

    public void onSearchClick(View v) {
        fetchTransactions();
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // Only this branch fills the list; an error brings the list back as it was.
        if (!flag) {
            transactionList.setVisibility(View.VISIBLE);
            // The list is made visible before it is filled. ViewHelpers.stopShimmerAndNewList
            // supplies the list that the parsed rows are added to.
            ArrayList<HashMap<String, String>> hashMaps = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);

            // The reply must be a JSON array of objects. getString throws when a key is missing,
            // and the catch then ends the loop, so the rows parsed before the bad entry are still
            // shown.
            try {
                JSONArray jsonArray = new JSONArray(result);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String sender = jsonObject.getString("sender");
                    String accountNumber = jsonObject.getString("account_number");
                    String amount = jsonObject.getString("amount");
                    String gst = jsonObject.getString("gst");
                    String status = jsonObject.getString("status");
                    String refNo = jsonObject.getString("ref_no");
                    String txnId = jsonObject.getString("txn_id");
                    String description = jsonObject.getString("description");
                    String bankingName = jsonObject.getString("banking_name");
                    String createdAt = jsonObject.getString("created_at");
                    String operatorName = jsonObject.getString("operator_name");
                    String charges = jsonObject.getString("charges");
                    String tds = jsonObject.getString("tds");
                    String name = jsonObject.getString("name");

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("sender", sender);
                    hashMap.put("account_number", accountNumber);
                    hashMap.put("amount", amount);
                    // The server's "charges" value is stored under the key "ccf"; any screen that
                    // reads this map has to use "ccf".
                    hashMap.put("ccf", charges);
                    hashMap.put("gst", gst);
                    hashMap.put("tds", tds);
                    hashMap.put("status", status);
                    hashMap.put("ref_no", refNo);
                    hashMap.put("txn_id", txnId);
                    hashMap.put("description", description);
                    hashMap.put("banking_name", bankingName);
                    hashMap.put("created_at", createdAt);
                    hashMap.put("name", name);
                    hashMap.put("operator_name", operatorName);

                    hashMaps.add(hashMap);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is built on every result, so a new search replaces the old rows
            // instead of adding to them.
            TransactionAdapter adapter = new TransactionAdapter(this, hashMaps);
            transactionList.setAdapter(adapter);
            // Once set, the empty view is shown whenever the adapter holds no rows, for example
            // when the server returns "[]".
            transactionList.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The views are looked up before fetchTransactions runs, because it reads the input fields
        // and changes the list and shimmer visibility.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_transaction_history);
        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transactionIdInput = findViewById(R.id.txtTransactionID);
        transactionList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        fetchTransactions();

        ViewUtils.applyStyle(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before the superclass handles the up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Turns each transaction map into a row that shows amount, status, sender, receiver,
     * transaction ID, date and operator; a tap on the row opens the details screen.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        public final int layoutResId;
        /**
         * This is the same list object that onResult filled. getView reads rows from it by
         * position.
         */
        public final ArrayList<HashMap<String, String>> items;

        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.dmt_transaction_view, items);
            this.context = context;
            this.layoutResId = R.layout.dmt_transaction_view;
            this.items = items;
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row is inflated for every position and convertView is never reused. Inflating
            // with a null parent means the root layout parameters from the layout file are not
            // applied.
            View row = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView amountTextField = row.findViewById(R.id.tvAmount);
            TextView statusTextField = row.findViewById(R.id.tvStatus);
            TextView senderTextField = row.findViewById(R.id.tvSender);
            TextView receiverTextField = row.findViewById(R.id.tvReceiver);
            TextView transactionIDTextField = row.findViewById(R.id.tvTransactionID);
            TextView createdAtTextField = row.findViewById(R.id.tvDate);
            TextView operatorNameTextField = row.findViewById(R.id.tvOperator);

            final HashMap<String, String> item = items.get(position);

            String amount = item.get("amount");
            String status = item.get("status");
            String sender = item.get("sender");
            String banking_name = item.get("banking_name");
            String transactionID = item.get("txn_id");
            String createdAt = item.get("created_at");
            String operatorName = item.get("operator_name");

            amountTextField.setText(amount);
            operatorNameTextField.setText(operatorName);
            // Status text is compared with the string form of each TransactionStatus constant. A
            // value that matches none of the constants leaves the status view as the layout
            // defines it.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusTextField.setTextColor(context.getResources().getColor(R.color.green));
                statusTextField.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusTextField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                statusTextField.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusTextField.setTextColor(context.getResources().getColor(R.color.yellow));
                statusTextField.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusTextField.setTextColor(context.getResources().getColor(R.color.blue));
                statusTextField.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                // This branch uses the activity's resources rather than the adapter's context; for
                // this adapter both are the same activity.
                statusTextField.setTextColor(getResources().getColor(R.color.gray));
                statusTextField.setText(R.string.request);
            }

            senderTextField.setText(sender);
            receiverTextField.setText(banking_name);
            // The row shows the server's txn_id value, not the ref_no value.
            transactionIDTextField.setText("Tx. ID " + transactionID);
            // The current time is the fallback. If created_at does not parse, the row shows the
            // time at which it was drawn.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Converts the server timestamp to a 12-hour display. For example, "2024-03-05
            // 14:30:00" becomes "05/03/2024 02:30:00 PM", with the AM/PM marker in the device
            // locale.
            String StringDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
            createdAtTextField.setText(StringDate);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent(context, DMTTransactionHistoryDetails.class);
                    // The whole row map, including fields this row does not show such as "ccf",
                    // "gst", "tds" and "ref_no", goes to the details screen as a Serializable
                    // extra under "Transaction".
                    intent.putExtra("Transaction", item);
                    startActivity(intent);
                }
            });

            // The style is applied to each new row after its texts and click listener are set.
            ViewUtils.applyStyle(row);

            return row;
        }
    }
}
