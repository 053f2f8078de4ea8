/*
 * Shows the user's earning records as a scrollable list with running totals of recharge amount and
 * commission, filtered by number and a from/to date range. onCreate binds the views, hides the
 * list behind a loading shimmer and sends an unfiltered request carrying only the encrypted auth
 * token. onSearchClick sends the same request with the number and both dates added. Both requests
 * report back to onResult, which parses the JSON array into EarningItem rows, sums the totals, and
 * installs a fresh EarningAdapter and item click listener. The two date-click handlers fill the
 * date fields in dd/MM/yyyy form, which onSearchClick later converts for the request.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyEarning extends AppCompatActivity implements ResponseListener {

    /**
     * View references stay null until onCreate binds them, and onResult and the click handlers
     * dereference them.
     */
    public ListView earningList;
    public EditText fromDateInput, toDateInput, numberInput;
    public Button searchButton;
    public TextView commissionTotal, amountTotal;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public void onResult(String result, boolean isError) {

        // On error the list and totals stay as they were, and the loading shimmer goes.
        if (!isError) {

            earningList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            ArrayList<EarningItem> earningItems = new ArrayList<>();
            BigDecimal totalCommission = BigDecimal.ZERO;
            BigDecimal totalRechargeAmount = BigDecimal.ZERO;

            try {

                // The JSONException catch sits outside the loop, so if element 3 is malformed,
                // elements 0 to 2 are still listed and counted in the totals, and the rest are
                // dropped.
                JSONArray jArray = new JSONArray(result);

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject jsonObject = jArray.getJSONObject(i);
                    // getString throws for a missing key, so every key read here must be present
                    // in each element, including the ones whose values are discarded; otherwise
                    // parsing stops at that element.
                    String number = jsonObject.getString("number");
                    String recharge_amount = jsonObject.getString("recharge_amount");
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String service = jsonObject.getString("service");
                    String credit_amount = jsonObject.getString("credit_amount");
                    jsonObject.getString("debit_amount");
                    jsonObject.getString("wallet_balance");
                    jsonObject.getString("transaction_type");
                    String txn_id = jsonObject.getString("txn_id");
                    jsonObject.getString("remark");
                    String recharge_date = jsonObject.getString("recharge_date");
                    String customer_name = jsonObject.getString("name");
                    String icon = jsonObject.getString("icon");

                    // A recharge_amount that BigDecimal cannot parse, such as an empty string,
                    // counts as zero in both the row and the total, and the rest of the row is
                    // still listed.
                    BigDecimal currentRechargeAmount;
                    try {
                        currentRechargeAmount = new BigDecimal(recharge_amount);
                    } catch (Exception e) {
                        currentRechargeAmount = BigDecimal.ZERO;
                    }

                    BigDecimal currentCommission;
                    try {
                        currentCommission = new BigDecimal(credit_amount);
                    } catch (Exception e) {
                        currentCommission = BigDecimal.ZERO;
                    }
                    // Starts as the current time, so an unparseable recharge_date is shown as the
                    // moment of parsing rather than being skipped.
                    Date date = new Date();
                    try {
                        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        date = parserSDF.parse(recharge_date);
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    // Converts the server's 24-hour time to a 12-hour display with a marker, e.g.
                    // 14:05:00 becomes 02:05:00 PM.
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    String dateTime = sdf2.format(date);

                    // Amounts are shown without trailing zeros ("100.00" becomes "100"), and
                    // commissions are shown rounded half-up to two places ("1.005" becomes
                    // "1.01").
                    earningItems.add(new EarningItem(number, currentRechargeAmount.stripTrailingZeros().toPlainString(), operator_id, txn_id, currentCommission.setScale(2, RoundingMode.HALF_UP).toPlainString(), operator_name, service, dateTime, customer_name, icon));
                    // Totals add the unrounded values and round only once at display: two
                    // commissions of 0.004 each show as 0.00 per row, but the total is 0.008,
                    // which shows as 0.01.
                    totalCommission = totalCommission.add(currentCommission);
                    totalRechargeAmount = totalRechargeAmount.add(currentRechargeAmount);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            commissionTotal.setText(getResources().getString(R.string.commission) + ": ₹ " + totalCommission.setScale(2, RoundingMode.HALF_UP).toPlainString());
            amountTotal.setText(getResources().getString(R.string.amount) + ": ₹ " + totalRechargeAmount.stripTrailingZeros().toPlainString());

            // A new adapter is built for every result, replacing the previous list entirely rather
            // than appending to it.
            EarningAdapter adapter = new EarningAdapter(MyEarning.this, earningItems);
            earningList.setAdapter(adapter);
            earningList.setEmptyView(emptyView);

            earningList.setOnItemClickListener(new MyEarningItemClickListener(this));
        } else {
            shimmerLayout.setVisibility(View.GONE);
            earningList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each EarningItem to a row of list_item_earning, using the already formatted strings
     * held by the item.
     */
    public static final class EarningAdapter extends ArrayAdapter<EarningItem> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<EarningItem> items;

        public EarningAdapter(Context context, ArrayList<EarningItem> items) {
            super(context, R.layout.list_item_earning, items);
            this.context = context;
            this.layoutResourceId = R.layout.list_item_earning;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvOperator = view.findViewById(R.id.tvOperator);
            TextView tvCommission = view.findViewById(R.id.tvCommission);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);
            TextView tvDateTime = view.findViewById(R.id.tvDateTime);
            TextView tvCommissionLabel = view.findViewById(R.id.tvCommissionLabel);
            TextView tvCustomerName = view.findViewById(R.id.tvCustomerName);
            tvCommissionLabel.setText(context.getResources().getString(R.string.commission) + ": ");

            EarningItem item = items.get(position);

            AppUtils.loadDirectImage(context, ivOperator, item.operatorIcon);
            tvNumber.setText(item.number);
            tvOperator.setText(item.operatorName);
            tvAmount.setText("₹ " + item.amount);
            tvTransactionID.setText("Tx. ID. " + item.transactionId);
            tvDateTime.setText(item.dateTime);
            tvCommission.setText("₹ " + item.commission);
            // The operator name text is shown only when there is no icon URL, so it acts as a
            // fallback label for rows without an image.
            tvOperator.setVisibility(item.operatorIcon.equals("") ? View.VISIBLE : View.GONE);
            tvCustomerName.setText(item.customerName);
            return view;
        }
    }

    /**
     * Immutable row model; amount, commission and dateTime hold display-ready strings, not raw
     * server values.
     */
    public static final class EarningItem {

        public final String number, amount, operatorId, transactionId, commission, operatorName, service, dateTime, customerName, operatorIcon;

        public EarningItem(String number, String amount, String operatorId, String transactionId, String commission, String operatorName, String service, String dateTime, String customerName, String operatorIcon) {
            this.number = number;
            this.amount = amount;
            this.operatorId = operatorId;
            this.transactionId = transactionId;
            this.commission = commission;
            this.operatorName = operatorName;
            this.service = service;
            this.dateTime = dateTime;
            this.customerName = customerName;
            this.operatorIcon = operatorIcon;
        }
    }

    /**
     * Opens a date picker preset to the date already in the from field, or to today when the field
     * is blank.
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
            calendar.setTime(date);

        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(MyEarning.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                Date date;
                try {
                    // The picker's month is zero-based, hence the +1. Going through Date lets
                    // formatDate render the value in the dd/MM/yyyy pattern that this field and
                    // onSearchClick parse.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String formattedDate = TextFormat.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(formattedDate);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    /**
     * Same flow as onFromDateClick, but reads and writes the to-date field.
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
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(MyEarning.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String formattedDate = TextFormat.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(formattedDate);
            }
        }, year, month, day);
        ViewHelpers.showUpToToday(dialog.getDatePicker(), dialog);
    }

    /**
     * Builds the filtered request. Every value is passed through AppUtils.encrypt, and blank
     * fields are still sent as encrypted empty strings.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppUtils.encrypt(AppUtils.authToken));
        map.put("number", FormFields.trimmedTextEquals(numberInput, "") ? AppUtils.encrypt("") : AppUtils.encrypt(numberInput.getText().toString().trim()));

        String fromDate = "";
        // Converts the displayed dd/MM/yyyy into yyyy-MM-dd for the request, e.g. 05/01/2023
        // becomes 2023-01-05. Text that fails to parse leaves the value as "", the same as a blank
        // field.
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        map.put("from_date", AppUtils.encrypt(fromDate));
        map.put("to_date", AppUtils.encrypt(toDate));

        // Unlike onCreate, this does not show the shimmer; onResult still hides it and shows the
        // list.
        new ApiRequestTask(MyEarning.this, MyEarning.this, ApiUrls.MY_EARNING, map, this, true).send();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_earning);

        getSupportActionBar().setTitle(R.string.my_earning);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        earningList = findViewById(R.id.lvEarning);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        numberInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        commissionTotal = findViewById(R.id.tvTotalCommission);
        amountTotal = findViewById(R.id.tvTotalAmount);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Keeps the keyboard hidden when the screen opens, even though it has editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> map = new HashMap<>();
        map.put("id", AppUtils.encrypt(AppUtils.authToken));

        // Hidden before the request and restored by onResult on both success and error, so the
        // shimmer is replaced once the response arrives.
        earningList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        new ApiRequestTask(MyEarning.this, MyEarning.this, ApiUrls.MY_EARNING, map, this, false).send();
        ViewUtils.configureDateFields(fromDateInput, toDateInput, searchButton);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation finishes the screen like the Back button instead of relying on a declared
        // parent activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
