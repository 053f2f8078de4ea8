/*
 * Lists card-terminal transactions fetched from the server, filtered by optional from and to dates
 * and a transaction ID. loadTransactions shows a shimmer placeholder, converts the dd/MM/yyyy date
 * fields to yyyy-MM-dd and sends the request. The reply arrives in onResult, which turns a JSON
 * array into one map per transaction and hands the maps to TransactionAdapter. Tapping a row opens
 * MATMTransactionHistoryDetails with that row's map. The date pickers fill the date fields, and
 * the search button reruns the same load.
 */
package com.fennotro.money_transfer.matm;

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
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.matm.teldevik.MATMTransactionHistoryDetails;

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

import androidx.core.content.ContextCompat;

public class MATMTransactionHistory extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput, transactionIdInput;
    public ListView transactionList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * When isConnected is false, result is read as a JSON array and each element's eleven fields
     * are copied into a map under the same keys. The catch sits outside the loop, so a missing key
     * stops parsing at that element but keeps the rows before it, and a result that is not a JSON
     * array shows no rows. Any other result only hides the shimmer and reveals the list as it was.
     */
    @Override
    public final void onResult(String result, boolean isConnected) {
        if (!isConnected) {
            transactionList.setVisibility(View.VISIBLE);
            // The list returned by ViewHelpers after it stops the shimmer is the one filled below
            // and shown.
            ArrayList<HashMap<String, String>> transactions = ViewHelpers.stopShimmerAndNewList(shimmerLayout, 8);
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String rrn = jsonObject.getString("rrn");
                    String txnId = jsonObject.getString("txn_id");
                    String amount = jsonObject.getString("amount");
                    String bankName = jsonObject.getString("bank_name");
                    String cardNumber = jsonObject.getString("card_number");
                    String status = jsonObject.getString("status");
                    String description = jsonObject.getString("description");
                    String apiTxnType = jsonObject.getString("api_txn_type");
                    String cardType = jsonObject.getString("card_type");
                    String createdAt = jsonObject.getString("created_at");
                    String operatorName = jsonObject.getString("operator_name");

                    HashMap<String, String> map = new HashMap<>();
                    map.put("rrn", rrn);
                    map.put("txn_id", txnId);
                    map.put("amount", amount);
                    map.put("bank_name", bankName);
                    map.put("card_number", cardNumber);
                    map.put("status", status);
                    map.put("description", description);
                    map.put("api_txn_type", apiTxnType);
                    map.put("card_type", cardType);
                    map.put("created_at", createdAt);
                    map.put("operator_name", operatorName);

                    transactions.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            TransactionAdapter transactionAdapter = new TransactionAdapter(MATMTransactionHistory.this, transactions);
            transactionList.setAdapter(transactionAdapter);
            // The empty view appears whenever the adapter ends up with no rows, including after a
            // parse failure.
            transactionList.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows one row per transaction map, with success or failure colouring, a rupee amount and a
     * reformatted date. Tapping a row opens its details.
     */
    public final class TransactionAdapter extends ArrayAdapter<HashMap<String, String>> {
        public final Context context;
        public final int layoutResId;
        public final ArrayList<HashMap<String, String>> transactions;

        @Override
        public final View getView(final int position, View view, ViewGroup parent) {
            // A new row view is inflated for every position.
            view = LayoutInflater.from(context).inflate(layoutResId, null);
            TextView cardNumberTextView = view.findViewById(R.id.tvCardNumber);
            TextView operatorTextView = view.findViewById(R.id.tvOperator);
            TextView statusTextView = view.findViewById(R.id.tvStatus);
            TextView amontTextView = view.findViewById(R.id.tvAmount);
            TextView txnIdTextView = view.findViewById(R.id.tvTransactionID);
            TextView dateTextView = view.findViewById(R.id.tvDate);

            final HashMap<String, String> item = transactions.get(position);
            String txnId = item.get("txn_id");
            String amount = item.get("amount");
            String cardNumber = item.get("card_number");
            String status = item.get("status");
            String createdAt = item.get("created_at");
            String operatorName = item.get("operator_name");

            cardNumberTextView.setText(cardNumber);
            operatorTextView.setText(operatorName);

            txnIdTextView.setText(txnId);

            // Only the status "1" counts as success; every other value shows Failed.
            if (status.equals("1")) {
                statusTextView.setText(R.string.success);
                statusTextView.setTextColor(ContextCompat.getColor(context, R.color.green));
            }
            else {
                statusTextView.setText(R.string.failed);
                statusTextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            }

            // An amount that cannot be parsed shows as zero. Amounts are shown with two decimals
            // rounded half-up, so "150.5" becomes "150.50" and "99.995" becomes "100.00".
            BigDecimal value;
            try {
                value = new BigDecimal(amount);
            } catch (Exception e) {
                value = BigDecimal.ZERO;
            }
            amontTextView.setText(getResources().getString(R.string.rupee) + " " + value.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // created_at is read as 24-hour yyyy-MM-dd HH:mm:ss and shown in 12-hour form, so a
            // time of 14:05:09 displays as 02:05:09 PM. If parsing fails, the current time is
            // shown instead.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dateTextView.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MATMTransactionHistoryDetails.class);
                    // The whole row map, with all eleven fields, travels to the details screen as
                    // the Transaction extra.
                    intent.putExtra("Transaction", item);
                    MATMTransactionHistory.this.startActivity(intent);
                }
            });

            ViewUtils.prepareViews(view);
            return view;
        }

        /**
         * Every row uses the matm_transaction_view layout, and the list given here backs the
         * adapter.
         */
        public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> transactions) {
            super(context, R.layout.matm_transaction_view, transactions);
            this.context = context;
            this.layoutResId = R.layout.matm_transaction_view;
            this.transactions = transactions;
        }
    }

    /**
     * Date fields that are blank or not in dd/MM/yyyy form are sent as empty strings; the others
     * are sent in yyyy-MM-dd form.
     */
    public final void loadTransactions() {
        String format = "yyyy-MM-dd";
        String fromDate = "", toDate = "";
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat(format).format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat(format).format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both dates go into params under from_date and to_date through FormFields.putEncrypted.
        FormFields.putEncrypted(fromDate, params, "from_date", toDate, "to_date");

        // The transaction ID is encrypted and sent even when the field is empty.
        params.put("txn_id", AppUtils.encrypt(transactionIdInput.getText().toString().trim()));

        // This activity is passed as the ResponseListener, so the reply is delivered to onResult.
        ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.MATM_TRANSACTION_HISTORY, params, this, Boolean.FALSE);
        request.send();
    }

    /**
     * Opens the picker on the date already in the from field, or on today when the field is blank.
     * The chosen date is written back as dd/MM/yyyy, and the dialog is shown through
     * ViewHelpers.showUpToToday.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, hence the +1; January arrives as 0 and
                    // becomes "1".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String formateDate = TextFormat.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(formateDate);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    /**
     * Same as onFromDateClick, but it reads and writes the to-date field.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, so it is shifted up by one before parsing.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String formateDate = TextFormat.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(formateDate);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    /**
     * Binds the views and loads the history at once, using whatever the filter fields hold at
     * start.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmtransaction_history);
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

        loadTransactions();

        ViewUtils.prepareViews(searchButton, fromDateInput, toDateInput);
    }

    /**
     * The search button reruns loadTransactions with the current filter fields.
     */
    public void onSearchClick(View view) {
        loadTransactions();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
