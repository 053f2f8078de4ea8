/*
 * Shows one member's recharge transactions between two dates, with totals of the amount recharged
 * and the commission credited. onCreate fills both date fields with today's date and, when started
 * with a Member in the "Details" extra, stores its id and requests the report at once. The Search
 * button requests it again using the current fields. requestReport turns the dd/MM/yyyy field text
 * into yyyy-MM-dd, encrypts the id and both dates, and posts them with this activity as listener.
 * onResult parses the reply into MyEarning.EarningItem rows, shown with MyEarning's adapter along
 * with the two totals.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.fennotro.data.Member;
import com.fennotro.data.ResponseListener;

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

public class MemberProfitReport extends AppCompatActivity implements ResponseListener {

    public EditText fromDateInput, toDateInput;

    /**
     * Set only from the "Details" extra in onCreate; without that extra every request carries an
     * encrypted empty id.
     */
    public String memberId = "";
    public ListView reportList;
    public TextView rechargeAmountView, commissionView;

    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Error responses leave the list as it was and hide the shimmer.
     */
    @Override
    public final void onResult(String response, boolean isError) {
        // A success reply rebuilds the rows and both totals from scratch and replaces the adapter,
        // so nothing from an earlier search is kept.
        if (!isError) {
            reportList.setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);

            BigDecimal commissionTotal = BigDecimal.ZERO;
            BigDecimal rechargeAmountTotal = BigDecimal.ZERO;

            ArrayList<MyEarning.EarningItem> list = new ArrayList<>();

            try {
                JSONArray array = new JSONArray(response);
                // A JSONException at any element ends the loop through the catch below. The rows
                // and totals gathered before it are still shown.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String mobileNumber = object.getString("number");
                    String rechargeAmount = object.getString("recharge_amount");
                    String operatorId = object.getString("operator_id");
                    String operatorName = object.getString("operator_name");
                    String service = object.getString("service");
                    String creditAmount = object.getString("credit_amount");
                    // debit_amount, wallet_balance, transaction_type and remark are read but not
                    // kept. Because getString throws when a key is missing, a row without any of
                    // them still ends parsing.
                    object.getString("debit_amount");
                    object.getString("wallet_balance");
                    object.getString("transaction_type");
                    String transactionID = object.getString("txn_id");
                    object.getString("remark");
                    String rechargeDate = object.getString("recharge_date");
                    String operatorService = object.getString("name");
                    String logo = object.getString("icon");

                    // An amount that BigDecimal cannot parse counts as zero, both in its row and
                    // in the total, instead of failing the whole reply.
                    BigDecimal rechargeAmountValue = BigDecimal.ZERO;
                    try {
                        rechargeAmountValue = new BigDecimal(rechargeAmount);
                    } catch (Exception ex) {
                        rechargeAmountValue = BigDecimal.ZERO;
                    }

                    BigDecimal commission = BigDecimal.ZERO;
                    try {
                        commission = new BigDecimal(creditAmount);
                    } catch (Exception ex) {
                        commission = BigDecimal.ZERO;
                    }

                    // Sums are exact BigDecimal additions. For example, commissions of "1.2" and
                    // "1.3" total 2.5, shown below as "2.50".
                    commissionTotal = commissionTotal.add(commission);
                    rechargeAmountTotal = rechargeAmountTotal.add(rechargeAmountValue);

                    // If recharge_date does not match the pattern, the row shows the current time
                    // instead.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Shown in 12-hour form with an AM/PM marker, while the reply uses a 24-hour
                    // clock.
                    String dateToDisplay = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // The recharge amount drops trailing zeros and the commission is rounded to
                    // two places. For example, "100.00" shows as "100" and "1.005" as "1.01" under
                    // HALF_UP.
                    MyEarning.EarningItem item = new MyEarning.EarningItem(
                            mobileNumber, rechargeAmountValue.stripTrailingZeros().toPlainString(),
                            operatorId, transactionID, commission.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                            operatorName, service, dateToDisplay, operatorService, logo
                    );
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The commission total always shows two decimals; the recharge total shows only the
            // digits it needs.
            commissionView.setText("₹ " + commissionTotal.setScale(2, RoundingMode.HALF_UP).toPlainString());
            rechargeAmountView.setText("₹ " + rechargeAmountTotal.stripTrailingZeros().toPlainString());

            MyEarning.EarningAdapter adapter = new MyEarning.EarningAdapter(this, list);
            reportList.setAdapter(adapter);
            reportList.setEmptyView(emptyView);

            // Set on every success reply, together with the new adapter.
            reportList.setOnItemClickListener(new MemberProfitReportItemClickListener(this));
        } else {
            shimmerLayout.setVisibility(View.GONE);
            reportList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The showProgress flag is passed straight to ApiRequestTask. onCreate passes false, because
     * the shimmer is already showing, and the Search button passes true.
     */
    public final void requestReport(Boolean showProgress) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", AppUtils.encrypt(memberId));
        String fromDate = "";
        // A blank field sends an empty date. Text that does not parse as dd/MM/yyyy also leaves
        // the date empty, because the catch skips the assignment.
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
        hashMap.put("from_date", AppUtils.encrypt(fromDate));
        hashMap.put("to_date", AppUtils.encrypt(toDate));
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.MEMBER_PROFIT_REPORT, hashMap, this, showProgress);
        task.send();
    }

    /**
     * Opens a date picker at the date already in the from field, or at today when the field is
     * blank. The chosen date is written back as dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date = new Date();
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If the field text does not parse, date is still the current time, so the picker
            // opens at today.
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                Date d = new Date();
                try {
                    // The picker's month is zero-based, hence the +1. For example, day 5 and month
                    // index 2 give "5/3/" plus the year, which is parsed and then formatted as
                    // "05/03/…" in the field.
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(date + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String selectedDate = TextFormat.formatDate("dd/MM/yyyy", d);
                fromDateInput.setText(selectedDate);
            }
        }, year, month, day);

        DatePicker picker = dialog.getDatePicker();
        // The dialog is not shown here directly; the picker and the dialog both go to
        // ViewHelpers.showUpToToday.
        ViewHelpers.showUpToToday(picker, dialog);
    }

    /**
     * Same flow as onFromDateClick, but reads and writes the to field.
     */
    public void onToDateClick(View view) {
        Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date date = new Date();
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            calendar.setTime(date);
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int date) {
                Date d = new Date();
                try {
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(date + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String selectedDate = TextFormat.formatDate("dd/MM/yyyy", d);
                toDateInput.setText(selectedDate);
            }
        }, year, month, day);

        DatePicker picker = dialog.getDatePicker();
        ViewHelpers.showUpToToday(picker, dialog);
    }

    /**
     * Both date fields default to today, so the first request covers a single day. Without a
     * "Details" extra nothing is loaded until Search is tapped, and memberId stays empty.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_profit_report);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);

        reportList = findViewById(R.id.lvReport);
        rechargeAmountView = findViewById(R.id.tvRechargeAmount);
        commissionView = findViewById(R.id.tvCommission);

        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_profit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        fromDateInput.setText(date);
        toDateInput.setText(date);

        Intent intent = getIntent();
        if (intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            // The title becomes "First Last (DisplayID)" and replaces the fixed title set above.
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            memberId = member.getID();

            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            // The list is hidden and the shimmer shown first, so onResult can swap them back when
            // the reply arrives.
            requestReport(false);
        }
    }

    public void onSearchClick(View view) {
        requestReport(true);
    }

    /**
     * Up navigation runs the back action first, then returns the superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
