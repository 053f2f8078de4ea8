/*
 * Shows commission totals for a date range chosen by the user. onCreate puts today's date in both
 * date fields, runs one loadReport, and then hands the fields and the search button to
 * ViewUtils.setupDateFilter. loadReport turns the dd/MM/yyyy field text into yyyy-MM-dd, encrypts
 * each value with AppUtils.encrypt and sends a request to the commission endpoint. onResult
 * rebuilds reportContainer from the JSON array in the reply. The two date pickers write dd/MM/yyyy
 * text back into the same fields, so a later loadReport reads what the user picked.
 */
package com.fennotro.reports;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommissionReport extends AppCompatActivity implements ResponseListener {

    /**
     * Both fields hold dates as dd/MM/yyyy text. onCreate and the pickers write them, and
     * loadReport parses them in that same pattern.
     */
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    /**
     * Holds one inflated commission_report_view row per JSON object from the last reply that
     * parsed.
     */
    public LinearLayout reportContainer;

    /**
     * When isError is true the method does nothing, so the rows from the previous search stay on
     * screen.
     */
    @Override
    public void onResult(String response, boolean isError) {
        if (!isError) {
            try {
                // Clearing first makes each search replace the rows instead of appending to them.
                // If the response is not a JSON array, the container stays empty and the catch
                // block shows a toast.
                reportContainer.removeAllViews();
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // A missing key makes getString throw JSONException, which ends the loop. The
                    // catch block then clears any rows added before that and shows a toast.
                    String totalRecharges = jsonObject.getString("recharge_count");
                    String commissionAmount = jsonObject.getString("commission");
                    String creditAmount = jsonObject.getString("total_credit");
                    String debitAmount = jsonObject.getString("total_debit");
                    String msg = jsonObject.getString("name");

                    // Each amount falls back to zero when its text is not a valid decimal, so one
                    // bad number shows as 0.00 instead of dropping the row.
                    BigDecimal commission;
                    try {
                        commission = new BigDecimal(commissionAmount);
                    } catch (Exception e) {
                        commission = BigDecimal.ZERO;
                    }

                    BigDecimal credit;
                    try {
                        credit = new BigDecimal(creditAmount);
                    } catch (Exception e) {
                        credit = BigDecimal.ZERO;
                    }

                    BigDecimal debit;
                    try {
                        debit = new BigDecimal(debitAmount);
                    } catch (Exception e) {
                        debit = BigDecimal.ZERO;
                    }

                    LayoutInflater inflater = LayoutInflater.from(this);
                    @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.commission_report_view, null);
                    TextView tvTotalRecharges = view.findViewById(R.id.tvTotalRecharges);
                    TextView tvAmount = view.findViewById(R.id.tvCreditAmount);
                    TextView tvCommissionAmount = view.findViewById(R.id.tvTotalCommission);
                    TextView tvDebitAmount = view.findViewById(R.id.tvDebitAmount);
                    TextView tvUserID = view.findViewById(R.id.tvUserID);

                    tvUserID.setText(msg);
                    tvTotalRecharges.setText(totalRecharges);
                    // setScale(2, HALF_UP) fixes two decimals: "12.345" shows as 12.35, "12.5" as
                    // 12.50 and a zero fallback as 0.00.
                    tvCommissionAmount.setText(getResources().getString(R.string.rupee) + " " + (commission.setScale(2, RoundingMode.HALF_UP)));
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + (credit.setScale(2, RoundingMode.HALF_UP)));
                    tvDebitAmount.setText(getResources().getString(R.string.rupee) + " " + (debit.setScale(2, RoundingMode.HALF_UP)));

                    reportContainer.addView(view);
                }
                // An empty array adds no rows, so the count stays 0 and a "record not found" toast
                // appears instead.
                if (reportContainer.getChildCount() <= 0) {
                    AppUtils.showToast(CommissionReport.this, getResources().getString(R.string.record_not_found));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reportContainer.removeAllViews();
                AppUtils.showToast(CommissionReport.this, getResources().getString(R.string.error_msg));
            }
        }
    }

    /**
     * Builds both date parameters and sends the request. A blank field is sent as an encrypted
     * empty string. A field that fails to parse is sent the same way, because the date string
     * stays empty and only a stack trace is printed.
     */
    public void loadReport() {
        HashMap<String, String> params = new HashMap<>();

        String fromDate = "";
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range value rolls over
                // instead of throwing. For example, day 32 of month 1 parses as day 1 of month 2.
                Date fD = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(fD);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date tD =new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(tD);
            } catch(ParseException e) {
                e.printStackTrace();
            }
        }

        // Both keys are always sent, even when empty, and each value goes through
        // AppUtils.encrypt.
        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));

        // The reply is handled in onResult, which this activity implements for ResponseListener.
        ApiRequestTask apiRequestTask = new ApiRequestTask(CommissionReport.this, CommissionReport.this, ApiUrls.COMMISSION_REPORT, params, this, true);
        apiRequestTask.send();
    }

    /**
     * Opens a date picker for the start date. The picker starts on the date in fromDateInput, or
     * on today when the field is blank. If that text fails to parse, the Date from
     * TextFormat.reportParseFailure is used.
     */
    public void onFromDateClick(View view) {
        Calendar c = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            c.setTime(date);
        }

        int Year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches the month argument that DatePickerDialog
        // takes.
        int Month = c.get(Calendar.MONTH);
        int Day = c.get(Calendar.DAY_OF_MONTH);
        @SuppressLint("SetTextI18n") DatePickerDialog datePickerDialog = new DatePickerDialog(CommissionReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date date;
                try {
                    // The picker reports a zero-based month, so 1 is added before building
                    // day/month/year text. For example, month 0 becomes "/1/". That text is then
                    // parsed and formatted again through TextFormat.formatDate to give the field
                    // value.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String dtStartDate = TextFormat.formatDate("dd/MM/yyyy", date);
                fromDateInput.setText(dtStartDate);
            }
        }, Year, Month, Day);
        DatePicker dp = datePickerDialog.getDatePicker();
        ViewHelpers.showUpToToday(dp, datePickerDialog);
    }

    /**
     * Works like onFromDateClick, but it reads and writes toDateInput.
     */
    public void onToDateClick(View view) {
        Calendar c = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            c.setTime(date);
        }

        int Year = c.get(Calendar.YEAR);
        int Month = c.get(Calendar.MONTH);
        int Day = c.get(Calendar.DAY_OF_MONTH);
        @SuppressLint("SetTextI18n") DatePickerDialog datePickerDialog = new DatePickerDialog(CommissionReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Date date;
                try {
                    // As in the start-date listener, the zero-based month is raised by one before
                    // the text is parsed.
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(day + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    date = TextFormat.reportParseFailure(e);
                }
                String dtStartDate = TextFormat.formatDate("dd/MM/yyyy", date);
                toDateInput.setText(dtStartDate);
            }
        }, Year, Month, Day);
        DatePicker dp = datePickerDialog.getDatePicker();
        ViewHelpers.showUpToToday(dp, datePickerDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commission_report);

        getSupportActionBar().setTitle(R.string.commission_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        reportContainer = findViewById(R.id.linear);

        // Both fields start as today, so the first loadReport asks for the current day only.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // This first request runs before setupDateFilter wires the fields and the button.
        loadReport();

        ViewUtils.setupDateFilter(fromDateInput, toDateInput, searchButton);
    }

    /**
     * Runs loadReport again with whatever the fields hold now. Each call sends a new request, and
     * its reply replaces the rows.
     */
    public void onSearchClick(View view) {
        loadReport();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen through back handling first, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
