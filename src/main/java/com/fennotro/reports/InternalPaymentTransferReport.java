/*
 * Shows internal payment transfers within an optional date range as credit or debit rows. onCreate
 * binds the views and calls loadTransfers. loadTransfers hides the list behind the shimmer,
 * converts the dd/MM/yyyy field text to yyyy-MM-dd, passes each date through AppUtils.encrypt and
 * sends them to the internal transfer endpoint. onSearchClick reruns the same method. onResult
 * keeps each raw JSONObject, and TransferAdapter reads the fields out while drawing each row, so
 * an object missing a key affects only its own row.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Context;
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

import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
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

public class InternalPaymentTransferReport extends AppCompatActivity implements ResponseListener {

    /**
     * Bound in onCreate before loadTransfers runs, since that method and onResult use them
     * directly.
     */
    public EditText fromDateInput, toDateInput;
    public ListView transferList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_payment_transfer_report);

        getSupportActionBar().setTitle(R.string.internal_payment_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        transferList = findViewById(R.id.lvTransactionList);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Called only after every view is bound, because it hides the list and reads both date
        // fields.
        loadTransfers();

        ViewUtils.setupSearchFields(searchButton, fromDateInput, toDateInput);
    }

    @Override
    public void onResult(String result, boolean isException) {
        if (!isException){
            transferList.setVisibility(View.VISIBLE);
            // Each successful reply gets a new adapter below, so a new search replaces the
            // previous rows.
            ArrayList<JSONObject> transferDetails = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            // Only the array itself is parsed here. Keys are read later in getView, so a
            // JSONException here means the reply is not an array of objects, and the objects added
            // before it are still shown.
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    transferDetails.add(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TransferAdapter adapter = new TransferAdapter(this, transferDetails);
            transferList.setAdapter(adapter);
            transferList.setEmptyView(emptyView);
        } else {
            // On a failed request the list is shown again with whatever adapter it already had.
            // Attaching the empty view lets an empty or never-filled list show the placeholder
            // instead of blank space.
            shimmerLayout.setVisibility(View.GONE);
            transferList.setVisibility(View.VISIBLE);
            transferList.setEmptyView(emptyView);
        }
    }

    /**
     * Both the first load and every search go through here, so the shimmer appears for each
     * request. A blank or unparsable date is sent as an empty string, and "05/03/<year>" is sent
     * as "<year>-03-05".
     */
    public void loadTransfers() {
        transferList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        String fromDate = "";
        if(!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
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

        data.put("from_date", AppUtils.encrypt(fromDate));
        data.put("to_date", AppUtils.encrypt(toDate));
        new ApiRequestTask(this, this, ApiUrls.internalTransferReport, data, this, true).send();
    }

    public void onSearchClick(View view) {
        loadTransfers();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a date picker preset to the from field's date, or to today when the field is blank,
     * and writes the choice back as dd/MM/yyyy. Unparsable text is replaced by
     * TextFormat.reportParseFailure's result.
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
                    // DatePicker months start at 0, so month index 2 with day 5 builds
                    // "5/3/<year>", which is written back as "05/03/<year>".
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
     * Reuses the fund request row layout for transfers. It hides the to section and uses the tv1
     * label to name the other party.
     */
    public final class TransferAdapter extends ArrayAdapter<JSONObject> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<JSONObject> items;

        public TransferAdapter(Context context, ArrayList<JSONObject> data) {
            super(context, R.layout.list_item_fund_request, data);

            this.context = context;
            this.layoutResourceId = R.layout.list_item_fund_request;
            this.items = data;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(layoutResourceId, null);

            TextView amount = row.findViewById(R.id.tvAmount);
            TextView transactionNumber = row.findViewById(R.id.tvTransactionNumber);
            TextView fromBank = row.findViewById(R.id.tvFromBank);
            TextView toBank = row.findViewById(R.id.tvToBank);
            TextView status = row.findViewById(R.id.tvStatus);
            TextView requestDate = row.findViewById(R.id.tvRequestDate);
            RelativeLayout toLayout = row.findViewById(R.id.toLayout);
            TextView toBankName = row.findViewById(R.id.tv1);

            // Every text is blanked first, so if a key is missing and the catch below is reached,
            // the row shows empty fields instead of layout text.
            amount.setText("");
            transactionNumber.setText("");
            fromBank.setText("");
            toBank.setText("");
            status.setText("");
            requestDate.setText("");

            JSONObject jsonObject = items.get(position);
            // A missing required key throws before or during filling, and the row is returned with
            // only the fields set so far. transfer_date is read first, so its absence leaves the
            // whole row blank.
            try {
                String transferDate = jsonObject.getString("transfer_date");
                String transferId = jsonObject.getString("transferer_id");
                String txnId = "";
                // txn_id is optional. Without it, the transaction line stays empty instead of
                // showing a bare "Tx. No." prefix.
                if(jsonObject.has("txn_id"))
                    txnId = jsonObject.getString("txn_id");
                String amt = jsonObject.getString("amount");
                String stus, frombank, tobank, person_id;
                stus = jsonObject.getString("status");
                frombank = jsonObject.getString("transferer");
                person_id = jsonObject.getString("downline_id");
                tobank = jsonObject.getString("receiver");

                try {
                    // Drops trailing zeros: "250.00" shows as "250". Anything that is not a number
                    // shows as "0".
                    amt = new BigDecimal(amt).stripTrailingZeros().toPlainString();
                } catch (Exception ignored) {
                    amt = "0";
                }
                amount.setText("\u20B9 " + amt);

                try {
                    // Converts the 24-hour stamp to 12-hour display with AM/PM. Any failure leaves
                    // the date empty.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(transferDate);
                    transferDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                    transferDate = "";
                }

                requestDate.setText(transferDate);
                if (!txnId.equals("")) {
                    transactionNumber.setText("Tx. No. " + txnId);
                }

                toLayout.setVisibility(View.GONE);
                // Only a status of exactly "1" counts as a credit. Every other value, including an
                // empty one, is shown as a debit in red.
                if (stus.equals("1")) {
                    status.setTextColor(getResources().getColor(R.color.green));
                    status.setText(R.string.credit);
                } else {
                    status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    status.setText(R.string.debit);
                }

                // Show the other party: the transferer when someone else sent it, else the receiver
                if (!transferId.equals(AppUtils.authToken)) {
                    if (stus.equals("1"))
                        toBankName.setText("Credited by:");
                    else
                        toBankName.setText("Debited by:");
                    // A transferer_id of "1" is shown as "ADMIN" in place of the transferer name.
                    if (transferId.equals("1"))
                        frombank = "ADMIN";
                    fromBank.setText(frombank);
                } else {
                    // When downline_id also equals AppUtils.authToken, the row is returned early.
                    // Its party label and name stay blank, while amount, date and status are
                    // already set.
                    if (person_id.equals(AppUtils.authToken))
                        return row;
                    else
                        toBankName.setText(stus.equals("1") ? "Credited to:" : "Debited from:");
                    fromBank.setText(tobank);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }
}
