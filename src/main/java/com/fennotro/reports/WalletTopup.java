/*
 * Shows a member's wallet top-up history for a chosen date range. onFromDateClick and
 * onToDateClick open pickers that fill the two date fields in dd/MM/yyyy form. onSearchClick
 * converts those dates to yyyy-MM-dd, encrypts them together with downlineId, and posts them to
 * the top-up endpoint with this activity as the listener. onResult parses the reply as a JSON
 * array and hands the rows to WalletTransactionAdapter. When a "Details" member extra is present,
 * onCreate sets downlineId and runs the search immediately.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.ViewHelpers;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Member;
import com.fennotro.data.MenuIds;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletTopup extends AppCompatActivity implements ResponseListener {

    public EditText fromDate, toDate;
    public Button searchButton;
    public ListView transactionList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Stays empty unless onCreate finds a "Details" extra; it is sent encrypted as downline_id in
     * either case.
     */
    public String downlineId = "";

    /**
     * Draws each JSON transaction into the list_item_fund_request layout and fills only the views
     * that apply to the row's transaction type.
     */
    public final class WalletTransactionAdapter extends ArrayAdapter<JSONObject> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<JSONObject> items;

        public WalletTransactionAdapter(Context context, ArrayList<JSONObject> items) {
            super(context, R.layout.list_item_fund_request, items);

            this.context = context;
            this.layoutResId = R.layout.list_item_fund_request;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
        {
            // A fresh view is inflated on every call and convertView is not used, so nothing set
            // for an earlier row can carry over.
            LayoutInflater inflater = LayoutInflater.from(context);
            View itemView = inflater.inflate(layoutResId, null);

            TextView amountTextView = itemView.findViewById(R.id.tvAmount);
            TextView txnNumberTextView = itemView.findViewById(R.id.tvTransactionNumber);
            TextView fromBankTextView = itemView.findViewById(R.id.tvFromBank);
            TextView toBankTextView = itemView.findViewById(R.id.tvToBank);
            TextView statusTextView = itemView.findViewById(R.id.tvStatus);
            TextView requestDateTextView = itemView.findViewById(R.id.tvRequestDate);
            RelativeLayout toLayout = itemView.findViewById(R.id.toLayout);
            TextView transferer = itemView.findViewById(R.id.tv1);

            // All text is blanked first, so a row whose parsing stops part way, or whose type
            // matches neither branch below, shows empty fields instead of the layout's own text.
            amountTextView.setText("");
            txnNumberTextView.setText("");
            fromBankTextView.setText("");
            toBankTextView.setText("");
            statusTextView.setText("");
            requestDateTextView.setText("");

            JSONObject json_data = items.get(position);

            String utrNumber;
            try {
                // getString throws JSONException for a missing key; the outer catch logs it and
                // returns the row with only what was set before the failure.
                String credit_amount = json_data.getString("credit_amount");
                String debit_amount = json_data.getString("debit_amount");
                String transaction_type = json_data.getString("transaction_type");
                String remark = json_data.getString("remark");
                String transactionDate = json_data.getString("created_at");
                String fundTransferId = json_data.getString("fund_transfer_id");
                String fundRequestId = json_data.getString("fund_request_id");
                String downlineId = json_data.getString("downline_id");
                String downlineCustomer = json_data.getString("downline_customer");
                String transfererId = json_data.getString("transferer_id");
                String transfererCustomer = json_data.getString("transferer");
                String paymentmode = json_data.getString("payment_mode");
                utrNumber = json_data.getString("utr_number");
                String upiTxnId = json_data.getString("upi_txn_id");
                String upiAppName = json_data.getString("upi_app_name");

                String bankId = json_data.getString("from_bank_id");
                String fromBank = json_data.getString("from_bank");
                String toBank = json_data.getString("to_bank");

                BigDecimal credit, debit;

                // A credit or debit string that is not a number, such as an empty string, counts
                // as zero instead of failing the row.
                try {
                    credit = new BigDecimal(credit_amount);
                } catch (Exception e) {
                    credit = BigDecimal.ZERO;
                }

                try {
                    debit = new BigDecimal(debit_amount);
                } catch (Exception e) {
                    debit = BigDecimal.ZERO;
                }

                // The credit is shown if it is above zero, otherwise the debit. For example,
                // credit "0.00" with debit "250.50" displays as ₹ 250.5. toPlainString keeps
                // "100.00" as "100" instead of the 1E+2 that stripTrailingZeros alone would print.
                BigDecimal amount = (credit.compareTo(BigDecimal.ZERO) == 1) ? credit : debit;
                amountTextView.setText("\u20B9 " + amount.stripTrailingZeros().toPlainString());

                Date requestDate = null;
                String date = "";
                try {
                    // The server's yyyy-MM-dd HH:mm:ss timestamp becomes a day-first 12-hour time
                    // with an AM/PM marker; if parsing fails, the date view stays empty.
                    requestDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transactionDate);
                    date = (new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa")).format(requestDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestDateTextView.setText(date);

                // Rows of type MenuIds.CODE_3 show the UTR number, both banks and a fixed approved
                // status in green.
                if (transaction_type.equals(MenuIds.CODE_3.toString())) {
                    txnNumberTextView.setText("Tx. No. " + utrNumber);
                    fromBankTextView.setText(fromBank);
                    toBankTextView.setText(toBank);
                    statusTextView.setTextColor(getResources().getColor(R.color.green));
                    statusTextView.setText(R.string.approved);
                }
                else if(transaction_type.equals(MenuIds.CODE_4.toString())) {
                    txnNumberTextView.setText("FUND TRANSFER");
                    // CODE_4 rows hide the to-bank area and reuse the from-bank view to show who
                    // made the transfer.
                    toLayout.setVisibility(View.GONE);
                    // A credit above zero marks the row as a credit in green; a zero or negative
                    // credit marks it as a debit in red, and the transferer label follows the same
                    // test.
                    if (credit.compareTo(BigDecimal.ZERO) == 1) {
                        statusTextView.setTextColor(getResources().getColor(R.color.green));
                        statusTextView.setText(R.string.credit);
                    } else {
                        statusTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                        statusTextView.setText(R.string.debit);
                    }
                    transferer.setText((credit.compareTo(BigDecimal.ZERO) == 1) ? "Credited by:" : "Debited by:");
                    // Transferer id "1" is shown as ADMIN; every other id shows the transferer
                    // name from the row.
                    fromBankTextView.setText(transfererId.equals("1") ? "ADMIN" : transfererCustomer);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Opens a date picker preset to the date already in fromDate, or to today when the field is
     * blank.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!fromDate.getText().toString().trim().equals("")) {

            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                // If the field text does not parse as dd/MM/yyyy, the picker starts from the date
                // that TextFormat.reportParseFailure returns.
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }
        // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog takes.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(WalletTopup.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker's month is zero-based, hence month + 1: day 5 with month 2 builds
                    // "5/3/" plus the year. TextFormat.formatDate then writes the date back in
                    // dd/MM/yyyy form.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String selectedDate = TextFormat.formatDate("dd/MM/yyyy", date);
                fromDate.setText(selectedDate);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Builds the request from the two date fields and downlineId. Each date is sent as yyyy-MM-dd,
     * or as an empty value when its field is blank or does not parse.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        String formatedFromDate = "";
        if (!fromDate.getText().toString().trim().equals("")) {
            Date fdate;
            try {
                // A parse failure is only logged, leaving formatedFromDate as the empty string, so
                // the search still runs with an empty from date.
                fdate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
                formatedFromDate = (new SimpleDateFormat("yyyy-MM-dd")).format(fdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String formatedToDate = "";
        if (!toDate.getText().toString().trim().equals("")) {
            Date fdate;
            try {
                fdate = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
                formatedToDate = (new SimpleDateFormat("yyyy-MM-dd")).format(fdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // All three values pass through AppUtils.encrypt before sending, including empty ones.
        params.put("from_date", AppUtils.encrypt(formatedFromDate));
        params.put("to_date", AppUtils.encrypt(formatedToDate));
        params.put("downline_id", AppUtils.encrypt(downlineId));

        String URL;
        URL = ApiUrls.MEMBER_WALLET_TOPUP;

        // This activity is passed as the ResponseListener, so the reply arrives in onResult.
        new ApiRequestTask(WalletTopup.this, WalletTopup.this, URL, params, this, true).send();
    }

    /**
     * Works like onFromDateClick, but reads and writes toDate.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!toDate.getText().toString().trim().equals("")) {

            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(WalletTopup.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String selectedDate = TextFormat.formatDate("dd/MM/yyyy", date);
                toDate.setText(selectedDate);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public void onResult(String result, boolean isError) {
        // On success the rows are collected into the list returned by
        // ViewHelpers.stopShimmerAndNewList. On error the shimmer is hidden and the list is shown
        // again with its previous adapter unchanged.
        if (!isError) {
            transactionList.setVisibility(View.VISIBLE);
            ArrayList<JSONObject> items = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                // A reply that is not a JSON array is logged and leaves items as it was, yet the
                // adapter is still set, so an empty result shows the empty view.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json_data = array.getJSONObject(i);
                    items.add(json_data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WalletTransactionAdapter adapter = new WalletTransactionAdapter(WalletTopup.this, items);
            transactionList.setAdapter(adapter);
            // emptyView is shown in place of the list whenever the adapter has no rows.
            transactionList.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);

        getSupportActionBar().setTitle(R.string.member_wallet_topup);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        transactionList = findViewById(R.id.lvFundRequest);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent intent = getIntent();
        // The "Details" extra holds the Member whose history is shown: the title becomes the
        // member's name and display ID, and the member's ID becomes downlineId.
        if (intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            downlineId = member.getID();
            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            // The list is hidden behind the shimmer before performClick fires the button's click
            // handling, with both date fields still blank. This happens before
            // ViewUtils.setupDateFilter runs on the date fields.
            searchButton.performClick();
        }

        ViewUtils.setupDateFilter(searchButton, fromDate, toDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen the same way the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
