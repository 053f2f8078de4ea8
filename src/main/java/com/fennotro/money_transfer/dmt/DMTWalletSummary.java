/*
 * Lists wallet transactions between two dates. onCreate sets both date fields to today and loads
 * at once. loadWalletSummary turns the dd/MM/yyyy fields into yyyy-MM-dd, sends them, and hides
 * the list behind a shimmer placeholder while the request runs. onResult parses the JSON array
 * into Wallet rows with reformatted timestamps and amounts rounded to two places, then installs a
 * new adapter. Each date picker opens on the field's current date and writes the choice back as
 * dd/MM/yyyy, and a search tap then sends both dates.
 */
package com.fennotro.money_transfer.dmt;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.fennotro.data.Wallet;
import com.fennotro.data.WalletListAdapter;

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

public class DMTWalletSummary extends AppCompatActivity implements ResponseListener {

    public ListView transactionList;
    public EditText fromDateInput, toDateInput;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onResult(String result, boolean flag) {
        // Only replies with flag false fill the list; an error brings the list back as it was.
        if (!flag) {
            transactionList.setVisibility(View.VISIBLE);
            // Rows are collected into the list returned by ViewHelpers.stopShimmerAndNewList,
            // which is called with the shimmer layout and View.GONE.
            ArrayList<Wallet> walletList = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(result);
                // A JSONException on any row ends the loop, but rows parsed before it are still
                // shown, because the adapter is set after the catch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String createdAt = jsonObject.getString("created_at");
                    // Defaults to the current time, so a created_at that fails to parse shows as
                    // now instead of dropping the row.
                    Date date = new Date();
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createdAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Output uses a 12-hour clock with an AM/PM marker, so a stored time of
                    // 13:05:09 is shown as 01:05:09 followed by the PM marker.
                    String createdAtNew = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);

                    // Each amount falls back to zero when its key is missing or its text is not a
                    // number, such as a JSON null that getString returns as the text "null".
                    BigDecimal creditAmount;
                    try {
                        creditAmount = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }

                    BigDecimal debitAmount;
                    try {
                        debitAmount = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debitAmount = BigDecimal.ZERO;
                    }

                    BigDecimal walletBalance;
                    try {
                        walletBalance = new BigDecimal(jsonObject.getString("wallet_balance"));
                    } catch (Exception e) {
                        walletBalance = BigDecimal.ZERO;
                    }
                    String transactionID = jsonObject.getString("txn_id");
                    // A JSON null txn_id comes back from getString as the text "null", so it is
                    // blanked rather than shown.
                    if (transactionID.equals("null")) {
                        transactionID = "";
                    }

                    String transactionType = jsonObject.getString("transaction_type");
                    // setScale(2, HALF_UP) fixes two decimal places for display. For example,
                    // 10.005 becomes 10.01 and 7 becomes 7.00.
                    walletList.add(new Wallet(createdAtNew, creditAmount.setScale(2, RoundingMode.HALF_UP),
                            debitAmount.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP),
                            transactionID, transactionType));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WalletListAdapter walletListAdapter = new WalletListAdapter(this, walletList);
            transactionList.setAdapter(walletListAdapter);
            // The empty view takes the list's place when the reply has no rows.
            transactionList.setEmptyView(emptyView);
        } else {
            // On an error reply the shimmer is hidden and the list is shown again with whatever
            // adapter it already had.
            shimmerLayout.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
        }
    }

    public final void loadWalletSummary() {
        // The list stays hidden and the shimmer visible until onResult swaps them back.
        transactionList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        String fromDate = "";
        // A blank field, or text that throws a ParseException, sends an empty string for that
        // date.
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                // Reorders the day-first input into year-month-day order for the request.
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.DMT_WALLET_SUMMARY, params, this, false);
        apiRequestTask.send();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        transactionList = findViewById(R.id.lvWalletSummary);
        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields start on today's date, so the first load covers only the current day.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        loadWalletSummary();

        ViewUtils.bindDateFilter(fromDateInput, toDateInput, searchButton);
    }

    public void onFromDateClick(View view) {
        Calendar cal = Calendar.getInstance();

        // An empty field leaves the calendar on today. Otherwise the picker opens on the field's
        // date, and a parse failure uses whatever TextFormat.reportParseFailure returns instead.
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            cal.setTime(date);
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects. The callback adds 1 back
        // before parsing, so a month1 of 2 becomes 3.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (DatePicker view1, int year1, int month1, int day1) -> {
            Date selectedDate;
            try {
                // Builds unpadded text such as 7/3/year, then formats the parsed date with the
                // dd/MM/yyyy pattern before it goes into the field.
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(day1 + "/" + (month1 + 1) + "/" + year1);
            } catch (ParseException e) {
                selectedDate = TextFormat.reportParseFailure(e);
            }
            String date = TextFormat.formatDate("dd/MM/yyyy", selectedDate);
            fromDateInput.setText(date);
        }, year, month, day);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Same flow as onFromDateClick, applied to the to-date field.
     */
    public void onToDateClick(View view) {
        Calendar cal = Calendar.getInstance();

        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            cal.setTime(date);
        }

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (DatePicker view1, int year1, int month1, int day1) -> {
            Date selectedDate;
            try {
                selectedDate = new SimpleDateFormat("dd/MM/yyyy").parse(day1 + "/" + (month1 + 1) + "/" + year1);
            } catch (ParseException e) {
                selectedDate = TextFormat.reportParseFailure(e);
            }
            String date = TextFormat.formatDate("dd/MM/yyyy", selectedDate);
            toDateInput.setText(date);
        }, year, month, day);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation acts like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onSearchClick(View view) {
        // Reloads using whatever the two date fields hold at the moment of the tap.
        loadWalletSummary();
    }
}
