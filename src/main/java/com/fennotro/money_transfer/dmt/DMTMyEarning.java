/*
 * Shows a list of money-transfer earning records fetched from the server, filtered by an optional
 * from-date, to-date and transaction ID. onCreate binds the view fields and issues a first request
 * with whatever the inputs hold; each search click repeats that request. The two date fields are
 * filled through date picker dialogs. Each server reply arrives in onResult, which turns the JSON
 * array into string maps and hands them to EarningAdapter to format each row. All view fields are
 * assigned in onCreate, so fetchEarnings and the click handlers depend on it having run first.
 */
package com.fennotro.money_transfer.dmt;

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

public class DMTMyEarning extends AppCompatActivity implements ResponseListener {

    /**
     * Public view references, null until onCreate looks them up from the layout.
     */
    public EditText fromDateInput, toDateInput, transactionIdInput;
    public ListView earningList;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * The list is hidden and the shimmer shown before the request. onResult brings the list back,
     * empty when the request fails.
     */
    public final void fetchEarnings() {
        earningList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        String fromDate = "", toDate = "";
        // Blank date inputs stay as empty strings, so the request then carries no date bound for
        // that side.
        if(!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                // Converts the on-screen day/month/year text into the year-month-day form sent to
                // the server. If parsing fails, only the stack trace is printed and the empty
                // string is kept. SimpleDateFormat is lenient by default, so an out-of-range day
                // rolls into the following month instead of failing.
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both dates go through FormFields.putEncrypted under the keys from_date and to_date, even
        // when they are empty.
        FormFields.putEncrypted(fromDate, data, "from_date", toDate, "to_date");
        // The transaction ID is trimmed but not required; an empty value is still passed to
        // AppUtils.encrypt and sent.
        data.put("transaction_id", AppUtils.encrypt(transactionIdInput.getText().toString().trim()));

        // The activity acts as the response listener, so the reply comes back through onResult.
        ApiRequestTask task = new ApiRequestTask(DMTMyEarning.this, this, ApiUrls.DMT_MY_EARNING, data, this, false);
        task.send();
    }

    public void onFromDateClick(View v) {
        // The picker opens on today unless the field already holds a date, in which case it opens
        // on that date.
        final Calendar calendar = Calendar.getInstance();
        if(!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date;
            try {
                // If the field text cannot be parsed, the Date comes from
                // TextFormat.reportParseFailure and is passed straight to calendar.setTime.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, mYear, mMonth, mDay) -> {
            Date date;
            try {
                // DatePicker months are zero-based, so mMonth + 1 is used. For example, a January
                // pick arrives as 0 and is written as "1". The text is then parsed and
                // re-formatted so the field always holds the dd/MM/yyyy form.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(mDay + "/" + (mMonth + 1) + "/" + mYear);
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            String selectedDate = TextFormat.formatDate("dd/MM/yyyy", date);
            fromDateInput.setText(selectedDate);
        }, year, month, day);
        // ViewHelpers.showUpToToday is given both the dialog and its picker.
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    public void onToDateClick(View v) {
        // Mirrors onFromDateClick but reads and writes the to-date field.
        final Calendar calendar = Calendar.getInstance();
        if(!FormFields.trimmedTextEquals(toDateInput, "")) {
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
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (datePicker, mYear, mMonth, mDay) -> {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(mDay + "/" + (mMonth + 1) + "/" + mYear);
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            String selectedDate = TextFormat.formatDate("dd/MM/yyyy", date);
            toDateInput.setText(selectedDate);
        }, year, month, day);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_my_earning);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDateInput = (EditText) findViewById(R.id.txtFromDate);
        toDateInput = (EditText) findViewById(R.id.txtToDate);
        transactionIdInput = (EditText) findViewById(R.id.txtTransactionID);
        earningList = (ListView) findViewById(R.id.lvEarningList);
        searchButton = (Button) findViewById(R.id.btnSearch);
        emptyView = (RelativeLayout) findViewById(R.id.empty_view);
        shimmerLayout = (ShimmerFrameLayout) findViewById(R.id.shimmer_layout);

        // The first load runs right after the views are bound, so it always starts with blank date
        // and ID filters.
        fetchEarnings();
        ViewUtils.bindSearchFields(searchButton, fromDateInput, toDateInput);
    }

    /**
     * Re-runs the same request with the current contents of the three inputs.
     */
    public void onSearchClick(View v) {
        fetchEarnings();
    }

    /**
     * Inner class, so it can reach the activity's resources for the rupee string.
     */
    public final class EarningAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        /**
         * The same list given to the ArrayAdapter superclass; getView reads rows from this
         * reference by position.
         */
        public final ArrayList<HashMap<String, String>> items;
        public final int layoutResourceId;

        public EarningAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.dmt_my_earning_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.dmt_my_earning_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            TextView tvDisplayID = (TextView) view.findViewById(R.id.tvDisplayID);
            TextView tvName = (TextView) view.findViewById(R.id.tvName);
            TextView tvCommission = (TextView) view.findViewById(R.id.tvCommission);
            TextView tvTransactionID = (TextView) view.findViewById(R.id.tvTransactionID);
            TextView tvDate = (TextView) view.findViewById(R.id.tvDate);

            // Keys match those written in onResult. Because JSONObject.getString throws on a
            // missing key, rows built there never hold null values.
            HashMap<String, String> row = items.get(position);
            String creditAmount = row.get("credit_amount");
            String amount = row.get("amount");
            String txnID = row.get("txn_id");
            String customerDisplayID = row.get("customer_display_id");
            String firstName = row.get("first_name");
            String lastName = row.get("last_name");
            String createdAt = row.get("created_at");

            // The amount string is shown as received from the server, after the rupee sign and a
            // space.
            tvAmount.setText(DMTMyEarning.this.getResources().getString(R.string.rupee) + " " + amount);
            tvTransactionID.setText("Tx. ID " + txnID);
            tvDisplayID.setText(customerDisplayID);
            tvName.setText(firstName + " " + lastName);
            BigDecimal creditAmountBD;
            try {
                // Commission is rounded half-up to two decimals. For example, "12.345" becomes
                // "12.35" and "7" becomes "7.00". A non-numeric credit_amount falls back to zero
                // and shows "0.00".
                creditAmountBD = new BigDecimal(creditAmount);
            } catch (Exception ex) {
                creditAmountBD = BigDecimal.ZERO;
            }
            tvCommission.setText(creditAmountBD.setScale(2, RoundingMode.HALF_UP).toPlainString());

            // Starts as the current time, so a created_at value that fails to parse is displayed
            // as the moment the row was drawn.
            Date date = new Date();
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Re-formats the server's 24-hour timestamp into day/month/year with a 12-hour clock
            // and AM/PM marker. For example, 14:05:09 becomes 02:05:09 PM.
            String dt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
            tvDate.setText(dt);

            return view;
        }
    }

    @Override
    public final void onResult(String result, boolean error) {
        if (!error) {
            earningList.setVisibility(View.VISIBLE);
            // Hides the shimmer and returns a fresh list for the rows
            ArrayList<HashMap<String, String>> items = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            HashMap<String, String> map;
            try {
                // A reply that is not a JSON array, or an element missing any of the seven keys,
                // throws. The exception is caught below, and the rows added before it are still
                // shown.
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String creditAmount = object.getString("credit_amount");
                    String amount = object.getString("amount");
                    String txnID = object.getString("txn_id");
                    String customerDisplayID = object.getString("customer_display_id");
                    String firstName = object.getString("first_name");
                    String lastName = object.getString("last_name");
                    String createdAt = object.getString("created_at");

                    map = new HashMap<>();
                    map.put("credit_amount", creditAmount);
                    map.put("amount", amount);
                    map.put("txn_id", txnID);
                    map.put("customer_display_id", customerDisplayID);
                    map.put("first_name", firstName);
                    map.put("last_name", lastName);
                    map.put("created_at", createdAt);
                    items.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is replaced rather than updated, so each search fully discards the
            // previous results.
            EarningAdapter adapter = new EarningAdapter(DMTMyEarning.this, items);
            earningList.setAdapter(adapter);
            // Setting the empty view lets the ListView show it whenever the parsed list has no
            // rows, including an empty array.
            earningList.setEmptyView(emptyView);
        } else {
            // On error, the same end state as an empty success is produced: shimmer hidden, list
            // visible with no rows, empty view shown.
            shimmerLayout.setVisibility(View.GONE);
            earningList.setVisibility(View.VISIBLE);
            earningList.setAdapter(new EarningAdapter(DMTMyEarning.this, new ArrayList<>()));
            earningList.setEmptyView(emptyView);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Navigating up behaves like the back button, returning to the previous screen; the
        // superclass result is still returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
