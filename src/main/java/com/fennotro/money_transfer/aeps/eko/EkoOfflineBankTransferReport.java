/*
 * Shows a list of offline bank transfer records for a date range the user may leave blank, entered
 * in dd/MM/yyyy form. onCreate binds the views and calls loadTransactions at once, and
 * onSearchClick repeats that call; the two date click handlers only fill the text fields through a
 * date picker. loadTransactions rewrites each field as yyyy-MM-dd, encrypts both values and sends
 * them through ApiRequestTask with this activity as listener, so the reply lands in onResult.
 * onResult turns the JSON array into string maps, and the inner OfflineTransferAdapter draws one
 * row per map. A shimmer placeholder replaces the list while a request is pending.
 */
package com.fennotro.money_transfer.aeps.eko;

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
import com.fennotro.data.TextFormat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus2;
import com.fennotro.data.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Screen listing offline bank transfers for a date range. It is also the ResponseListener for the
 * report request, so onResult receives that response.
 */
public class EkoOfflineBankTransferReport extends AppCompatActivity implements ResponseListener {

    /**
     * Bound in onCreate from the layout; every handler below reads them, so none may run before
     * onCreate has assigned them.
     */
    public EditText fromDateInput, toDateInput;
    public ListView transactionList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    public final void loadTransactions() {
        // The list is hidden and the shimmer shown before the request goes out, so onResult must
        // undo both on success and on error.
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // Each date stays the empty string when its field is blank or fails to parse, so a bad
        // entry silently widens the range instead of stopping the request.
        String from_date = "";
        String to_date = "";
        if(!fromDateInput.getText().toString().trim().equals("")) {
            try {
                // SimpleDateFormat parses leniently by default, so out-of-range input such as day
                // 32 rolls into the next month rather than raising ParseException.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                from_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(!toDateInput.getText().toString().trim().equals("")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                to_date = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always present in the request, each value passed through AppUtils.encrypt
        // even when it is the empty string.
        HashMap<String, String> data = new HashMap<>();
        data.put("from_date", AppUtils.encrypt(from_date));
        data.put("to_date", AppUtils.encrypt(to_date));

        // The activity fills three argument positions, including the ResponseListener, so the
        // reply reaches the activity's onResult, not the adapter's.
        ApiRequestTask apiRequestTask = new ApiRequestTask(EkoOfflineBankTransferReport.this,  EkoOfflineBankTransferReport.this, ApiUrls.EKO_OFFLINE_BANK_TRANSFER_REPORT, data,EkoOfflineBankTransferReport.this, true);
        apiRequestTask.send();
    }

    /**
     * Seeds the picker from the current field text, or from today when the field is blank, and
     * writes the picked day back as dd/MM/yyyy; it does not reload the list.
     */
    public void onFromDateClick(View v) {
        final Calendar myCalendar = Calendar.getInstance();
        Date date;
        if (!fromDateInput.getText().toString().trim().equals("")) {
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                // When the text cannot be parsed, the Date returned by
                // TextFormat.reportParseFailure is what seeds the calendar.
                date = TextFormat.reportParseFailure(e);
            }
            myCalendar.setTime(date);
        }

        int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
        int mYear = myCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same convention DatePickerDialog takes, so the value
        // is passed on unchanged.
        int mMonth = myCalendar.get(Calendar.MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(EkoOfflineBankTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    // The picker reports a zero-based month, hence the +1; monthOfYear 0 and day 5
                    // build "5/1/" plus the year, which the dd/MM/yyyy parser accepts without zero
                    // padding.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }

                String to_date = TextFormat.formatDate("dd/MM/yyyy", date);

                fromDateInput.setText(to_date);
            }
        }, mYear, mMonth, mDay);
        // This method does not show the dialog itself; ViewHelpers.showUpToToday receives both the
        // picker and the dialog.
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same steps as onFromDateClick but for the end field, so any change to date handling has to
     * be made in both handlers.
     */
    public void onToDateClick(View v) {
        final Calendar myCalendar = Calendar.getInstance();
        Date date;
        if (!toDateInput.getText().toString().trim().equals("")) {
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            myCalendar.setTime(date);
        }

        int mDay = myCalendar.get(Calendar.DAY_OF_MONTH);
        int mYear = myCalendar.get(Calendar.YEAR);
        int mMonth = myCalendar.get(Calendar.MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(EkoOfflineBankTransferReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }

                String to_date = TextFormat.formatDate("dd/MM/yyyy", date);

                toDateInput.setText(to_date);
            }
        }, mYear, mMonth, mDay);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Views must be bound before loadTransactions runs, because it reads both date fields and
        // toggles the list and shimmer; the first request uses whatever text the fields hold from
        // the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_offline_bank_transfer_report);
        getSupportActionBar().setTitle(R.string.offline_bank_transfer_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        transactionList = (ListView) findViewById(R.id.lvTransactionList);
        searchButton = (Button) findViewById(R.id.btnSearch);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        loadTransactions();
        // ViewUtils.setupViews receives the button and both date fields only after the first
        // request has been sent.
        ViewUtils.setupViews(searchButton, fromDateInput, toDateInput);
    }

    public void onSearchClick(View v) {
        // Nothing here cancels an earlier request, so every reply that arrives rebuilds the list
        // from its own data.
        loadTransactions();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Runs the back action first, then takes the return value from the superclass.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // On success a new adapter replaces any earlier one, so repeated searches replace the rows
        // rather than append to them.
        if(!isError) {
            transactionList.setVisibility(View.VISIBLE);
            // The row list comes from ViewHelpers.stopShimmerAndNewList, which is also given the
            // shimmer layout; the records are appended to it below.
            ArrayList<HashMap<String, String>> list = ViewHelpers.stopShimmerAndNewList(shimmerLayout, 8);
            try {
                // The reply must be a JSON array of objects; if any record lacks one of the eight
                // keys, getString throws, the loop ends and only the records before it are kept.
                JSONArray jsonArray = new JSONArray(result);
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject objOrder = jsonArray.getJSONObject(i);
                    String amount = objOrder.getString("amount");
                    String status = objOrder.getString("status");
                    String txn_id = objOrder.getString("txn_id");
                    String created_at = objOrder.getString("created_at");
                    String account_number = objOrder.getString("account_number");
                    String ifsc = objOrder.getString("ifsc");
                    String ac_holder_name = objOrder.getString("ac_holder_name");
                    String name = objOrder.getString("name");

                    // Keys match the JSON field names and are exactly the keys getView reads back.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("amount", amount);
                    map.put("status", status);
                    map.put("txn_id", txn_id);
                    map.put("created_at", created_at);
                    map.put("account_number", account_number);
                    map.put("ifsc", ifsc);
                    map.put("ac_holder_name", ac_holder_name);
                    map.put("name", name);

                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is set even after a parse failure, so an empty list shows emptyView
            // through setEmptyView instead of stale rows.
            OfflineTransferAdapter offlineTransferAdapter = new OfflineTransferAdapter(EkoOfflineBankTransferReport.this, list);
            transactionList.setAdapter(offlineTransferAdapter);
            transactionList.setEmptyView(emptyView);
        } else {
            // On error the list stays hidden as loadTransactions left it; only the shimmer is
            // swapped for the empty view.
            shimmerLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws one record map per row, and as a ResponseListener it can also reload the outer
     * activity's list when a reply reaches it.
     */
    public final class OfflineTransferAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {

        public final Context context;
        public final int layoutResID;
        /**
         * The same list given to the ArrayAdapter superclass; getView indexes it by position.
         */
        public final ArrayList<HashMap<String, String>> items;

        public OfflineTransferAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.offline_transfer_view, items);
            this.context = context;
            this.layoutResID = R.layout.offline_transfer_view;
            this.items = items;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a fresh row from layoutResID with no parent, discarding any
            // convertView passed in.
            convertView = inflater.inflate(layoutResID, null);

            TextView tvAmount, tvStatus, tvAccountNumber, tvName, tvBankName, tvIFSCCode, tvTransactionId, tvDate;
            tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            tvName = (TextView) convertView.findViewById(R.id.tvName);
            tvBankName = (TextView) convertView.findViewById(R.id.tvBankName);
            tvAccountNumber = (TextView) convertView.findViewById(R.id.tvAccountNumber);
            tvIFSCCode = (TextView) convertView.findViewById(R.id.tvIFSCCode);
            tvTransactionId = (TextView) convertView.findViewById(R.id.tvTransactionID);
            tvDate = (TextView) convertView.findViewById(R.id.tvDate);

            final HashMap<String, String> map = items.get(position);
            String amount = map.get("amount");
            String status = map.get("status");
            String txn_id = map.get("txn_id");
            String created_at = map.get("created_at");
            String account_number = map.get("account_number");
            String ifsc = map.get("ifsc");
            String ac_holder_name = map.get("ac_holder_name");
            String name = map.get("name");

            tvAmount.setText(amount);
            // status is compared with the string forms of four TransactionStatus2 values; any
            // other value leaves tvStatus with the text and colour from the layout.
            if(status.equals(TransactionStatus2.APPROVED.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.approved);
            } else if(status.equals(TransactionStatus2.REJECTED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.rejected);
            } else if(status.equals(TransactionStatus2.PROCESSING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if(status.equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            }
            tvTransactionId.setText("Tx. ID " + txn_id);

            // Starts as the current time, so a created_at that does not match yyyy-MM-dd HH:mm:ss
            // is displayed as the moment the row was drawn.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(created_at);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Redisplays the timestamp with day first and a 12-hour clock plus AM/PM marker, so an
            // input hour of 14 prints as 02 with a PM marker.
            tvDate.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date));

            tvAccountNumber.setText(account_number);
            tvIFSCCode.setText(ifsc);
            tvName.setText(ac_holder_name);
            tvBankName.setText(name);

            return convertView;
        }

        @Override
        public final void onResult(String result, boolean isError) {
            if(!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    AppUtils.showToast(context, message);
                    loadTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
