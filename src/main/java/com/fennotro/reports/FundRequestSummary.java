/*
 * Shows the user's fund requests as a list and lets them narrow it by a from date, a to date and a
 * transaction id. onCreate binds the views, hides the list behind a shimmer placeholder and sends
 * an unfiltered request. onSearchClick sends to the same endpoint with the filter values added to
 * the request map through FormFields. Either reply reaches onResult, which turns each JSON object
 * into a FundRequestEntry holding display-ready text and hands the list to FundRequestAdapter. The
 * two picker handlers write dates as dd/MM/yyyy, and onSearchClick converts that form to
 * yyyy-MM-dd before sending.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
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

import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.TextFormat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus2;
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

/**
 * Screen listing fund requests, optionally filtered by date range and transaction id. The first
 * load and each search both deliver their results to onResult through ResponseListener.
 */
public class FundRequestSummary extends AppCompatActivity implements ResponseListener {

    /**
     * Bound in onCreate. Every handler below uses these fields without null checks, so they assume
     * onCreate has run.
     */
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public Button searchButton;
    public ListView requestList;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Opens a date picker preset to the date already in the from field, or to today when the field
     * is blank, and writes the chosen day back in dd/MM/yyyy form. If the existing text does not
     * parse, the preset date comes from TextFormat.reportParseFailure instead.
     */
    public void onFromDateClick(View view) {
        Calendar newCalender = Calendar.getInstance();
        if(!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            newCalender.setTime(date);
        }
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date date;
                try {
                    // DatePicker months start at 0, hence month + 1: month index 2 with day 5
                    // builds "5/3/<year>", which the lenient parse accepts and formatDate writes
                    // back as "05/03/<year>".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day+"/"+(month + 1)+"/"+year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                fromDateInput.setText(TextFormat.formatDate("dd/MM/yyyy", date));
            }

        }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH), newCalender.get(Calendar.DAY_OF_MONTH));
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, but it reads and writes the to field.
     */
    public void onToDateClick(View view) {
        Calendar newCalender = Calendar.getInstance();
        if(!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            newCalender.setTime(date);
        }
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day+"/"+(month + 1)+"/"+year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                toDateInput.setText(TextFormat.formatDate("dd/MM/yyyy", date));
            }

        }, newCalender.get(Calendar.YEAR), newCalender.get(Calendar.MONTH), newCalender.get(Calendar.DAY_OF_MONTH));
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Builds the filter map and sends it to the fund request summary endpoint, and the reply
     * arrives in onResult. A blank or unparsable date is sent as an empty string, so a bad date
     * never stops the search from going out.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> data = new HashMap<>();

        String fromDate = "";
        if(!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // Re-formats the picked date for the request, so "05/03/<year>" becomes
                // "<year>-03-05".
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if(!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // from_date and to_date take the yyyy-MM-dd text built above, or the empty string, and
        // txn_id is taken from the transaction id field.
        FormFields.putEncrypted(fromDate, data, "from_date", toDate, "to_date");
        FormFields.putEncryptedText(transactionIdInput, data, "txn_id");
        new ApiRequestTask(this, this, ApiUrls.fundRequestSummary, data, this, true).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound before the first request is sent because onResult reads them.
        setContentView(R.layout.activity_fund_request_summary);

        getSupportActionBar().setTitle(R.string.payment_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        requestList = findViewById(R.id.lvFundRequest);
        transactionIdInput = findViewById(R.id.txtTransactionNumber);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Keeps the soft keyboard hidden when the screen opens, even though the first view holds
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The first load sends an empty map, so no filter values go with it. The list stays hidden
        // behind the shimmer until onResult shows it.
        HashMap<String, String> data = new HashMap<>();
        requestList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequestTask(this, this, ApiUrls.fundRequestSummary, data, this, false).send();

        ViewUtils.setupSearchFields(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public void onResult(String result, boolean isException) {
        // Only a successful call fills the list; on an exception the list shows again as it was.
        if (!isException){
            requestList.setVisibility(View.VISIBLE);
            // Each successful reply builds a new adapter below, so a search replaces the rows of
            // the previous reply instead of adding to them.
            ArrayList<FundRequestEntry> arrayList = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                // A JSONException ends the loop. It comes from a reply that is not an array, or
                // from an object that lacks any key read with getString. Entries added before the
                // failure are kept and shown.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.getJSONObject(i);
                    String utrNumber = json.getString("utr_number");
                    String amount = json.getString("amount");
                    String fromBank = json.getString("from_bank");
                    String toBank = json.getString("to_bank");
                    String status = json.getString("status");

                    // Android's org.json returns a JSON null from getString as the text "null", so
                    // a missing sending bank is shown blank rather than as that word.
                    if (fromBank.equals("null")) {
                        fromBank = "";
                    }

                    String requestDate = json.getString("request_date");

                    try {
                        // Converts the server's 24-hour stamp to a 12-hour display, so "<date>
                        // 14:05:00" shows its time as "02:05:00 PM". An unparsable stamp is shown
                        // as empty.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(requestDate);
                        requestDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        requestDate = "";
                    }

                    try {
                        // Drops trailing zeros without switching to exponent form: "1500.00" gives
                        // "1500" and "12.50" gives "12.5". A value that is not a number, such as
                        // "null", shows as "0".
                        amount = new BigDecimal(amount).stripTrailingZeros().toPlainString();
                    } catch (Exception ignored) {
                        amount = "0";
                    }

                    String paymentMode = json.getString("payment_mode");
                    // A code that is not an integer stays 0. No case matches 0, so it shows as
                    // empty, like any other unlisted code. For example, "3" selects R.string.neft
                    // and "-1" selects R.string.fund_transfer.
                    int paymentMode1 = 0;
                    try {
                        paymentMode1 = Integer.parseInt(paymentMode);
                    } catch (Exception ignored) {}
                    switch (paymentMode1) {
                        case -1:
                            paymentMode = getResources().getString(R.string.fund_transfer);
                            break;
                        case 1:
                            paymentMode = getResources().getString(R.string.cash);
                            break;
                        case 2:
                            paymentMode = getResources().getString(R.string.cheque);
                            break;
                        case 3:
                            paymentMode = getResources().getString(R.string.neft);
                            break;
                        case 4:
                            paymentMode = getResources().getString(R.string.rtgs);
                            break;
                        case 5:
                            paymentMode = getResources().getString(R.string.imps);
                            break;
                        case 6:
                            paymentMode = getResources().getString(R.string.upi);
                            break;
                        case 7:
                            paymentMode = getResources().getString(R.string.third_party_app);
                            break;
                        case 8:
                            paymentMode = getResources().getString(R.string.upi_app_payment);
                            break;
                        case 9:
                            paymentMode = getResources().getString(R.string.collect_pay_request);
                            break;
                        case 10:
                            paymentMode = getResources().getString(R.string.upi_payment);
                            break;
                        case 11:
                            paymentMode = getResources().getString(R.string.qr);
                            break;
                        case 12:
                            paymentMode = getResources().getString(R.string.payment_gateway);
                            break;
                        default:
                            paymentMode = "";
                    }

                    String processDate = json.getString("process_date");

                    // Unlike request_date, process_date may be JSON null. That case and an
                    // unparsable stamp both show as empty.
                    if (!processDate.equals("null")) {
                        try {
                            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(processDate);
                            processDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            processDate = "";
                        }
                    } else {
                        processDate = "";
                    }

                    String remark = json.getString("remark");
                    String paymentDate = json.getString("payment_date");

                    try {
                        // payment_date carries only a day, so it uses the date-only patterns:
                        // "<year>-03-05" becomes "05/03/<year>".
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(paymentDate);
                        paymentDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                        paymentDate = "";
                    }
                    arrayList.add(new FundRequestEntry(utrNumber, amount, fromBank, toBank, status, requestDate, paymentMode, processDate, remark, paymentDate));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter, the empty placeholder and the row click listener are attached only
            // after the loop. An empty or failed parse therefore still ends with the empty view
            // shown.
            FundRequestAdapter adapter = new FundRequestAdapter(this, arrayList);
            requestList.setAdapter(adapter);
            requestList.setEmptyView(emptyView);
            requestList.setOnItemClickListener(new FundRequestItemClickListener(this));
        } else {
            shimmerLayout.setVisibility(View.GONE);
            requestList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action bar's up arrow as a back press before letting the superclass handle
        // it.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One row of already formatted display text. Fields whose source failed to parse hold empty
     * strings, except amount, which holds "0".
     */
    public final class FundRequestEntry {
        public final String utrNumber, amount, fromBank, toBank, status, requestDate, paymentMode, processDate, remark, paymentDate;

        public FundRequestEntry(String utrNumber, String amount, String fromBank, String toBank, String status, String requestDate, String paymentMode, String processDate, String remark, String paymentDate) {
            this.utrNumber = utrNumber;
            this.amount = amount;
            this.fromBank = fromBank;
            this.toBank = toBank;
            this.status = status;
            this.requestDate = requestDate;
            this.paymentMode = paymentMode;
            this.processDate = processDate;
            this.remark = remark;
            this.paymentDate = paymentDate;
        }
    }

    /**
     * Draws each FundRequestEntry into list_item_fund_request and colours its status text.
     */
    public final class FundRequestAdapter extends ArrayAdapter<FundRequestEntry> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<FundRequestEntry> items;

        public FundRequestAdapter(Context context, ArrayList<FundRequestEntry> data) {
            super(context, R.layout.list_item_fund_request, data);

            this.context = context;
            this.layoutResourceId = R.layout.list_item_fund_request;
            this.items = data;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // A new row is inflated on every call, and the passed-in row is overwritten. Nothing
            // from an earlier row carries over, so no field needs resetting.
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, null);

            TextView amount = row.findViewById(R.id.tvAmount);
            TextView transactionNumber = row.findViewById(R.id.tvTransactionNumber);
            TextView fromBank = row.findViewById(R.id.tvFromBank);
            TextView toBank = row.findViewById(R.id.tvToBank);
            TextView status = row.findViewById(R.id.tvStatus);
            TextView requestDate = row.findViewById(R.id.tvRequestDate);

            FundRequestEntry entry = items.get(position);
            // The amount is prefixed with the rupee sign (U+20B9) and the id with "Tx. No.".
            // Payment mode, process date, remark and payment date are not shown in the row.
            amount.setText("\u20B9 " + entry.amount);
            transactionNumber.setText("Tx. No. " + entry.utrNumber);
            fromBank.setText(entry.fromBank);
            toBank.setText(entry.toBank);
            requestDate.setText(entry.requestDate);

            // Status is matched against the string forms of four TransactionStatus2 values. Any
            // other status leaves the status view with whatever the layout defines.
            if (entry.status.equals(TransactionStatus2.APPROVED.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.approved);
            } else if (entry.status.equals(TransactionStatus2.REJECTED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.rejected);
            } else if (entry.status.equals(TransactionStatus2.PROCESSING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.processing);
            } else if(entry.status.equals(TransactionStatus2.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            }

            return row;
        }
    }
}
