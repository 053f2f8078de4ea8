/*
 * Lists wallet transactions fetched from the wallet summary endpoint and lets the user filter them
 * by a from/to date range. onCreate shows a shimmer placeholder, sends an unfiltered request and a
 * second RequestHandler request, and passes this activity as the response callback for both.
 * onResult turns the returned JSON array into Wallet rows for the ListView, and onValue writes
 * text into the balance field. The date fields are filled through date pickers and read back by
 * onSearchClick, which converts them to the request format and sends the request again, so
 * onResult rebuilds the list each time.
 */
package com.fennotro.wallet;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.fennotro.data.ValueCallback;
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

import app.core.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.wallet.menu.WalletSummaryItemListener;

/**
 * Acts as both the ResponseListener for ApiRequestTask results and the ValueCallback that fills
 * the balance label; all views are looked up in onCreate, which must run before any callback
 * touches them.
 */
public class WalletSummary extends AppCompatActivity implements ResponseListener, ValueCallback {

    /**
     * Written only by onValue; nothing in this class reads it back.
     */
    public TextView tvWalletBalance;
    public EditText txtFromDate, txtToDate;
    public Button btnSearch;
    public ListView lvWalletSummary;
    /**
     * Visible only while the first load is pending; both branches of onResult hide it.
     */
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onResult(String resultData, boolean isProcessSuccess) {
        // The JSON parsing branch runs when isProcessSuccess is false; when it is true the
        // placeholder is only swapped for the list and any existing adapter is kept.
        if (!isProcessSuccess) {
            lvWalletSummary.setVisibility(View.VISIBLE);
            // Hides the shimmer and returns the list that is filled below; it is then handed to
            // the adapter even if parsing fails at once.
            ArrayList<Wallet> items = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(resultData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject details = jsonArray.getJSONObject(i);
                    // Starts as the current time, so a created_at that fails to parse is shown as
                    // the moment of parsing.
                    Date date = new Date();
                    String servicesCreatedAt = details.getString("created_at");
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(servicesCreatedAt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Reformats the server's 24-hour timestamp into day-first 12-hour form, so an
                    // hour of 14 becomes 02 with the PM marker.
                    String walletCreatedAt = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(date);
                    BigDecimal creditAmount, debitAmount, walletBalance;
                    // A missing key or a non-numeric value falls back to zero, so one bad amount
                    // does not drop the row.
                    try {
                        creditAmount = new BigDecimal(details.getString("credit_amount"));
                    } catch (Exception e) {
                        creditAmount = BigDecimal.ZERO;
                    }
                    try {
                        debitAmount = new BigDecimal(details.getString("debit_amount"));
                    } catch (Exception e) {
                        debitAmount = BigDecimal.ZERO;
                    }
                    try {
                        walletBalance = new BigDecimal(details.getString("wallet_balance"));
                    } catch (Exception e) {
                        walletBalance = BigDecimal.ZERO;
                    }
                    // Unlike the amounts, a missing remark or transaction_type throws
                    // JSONException and ends the loop.
                    String remark = details.getString("remark");
                    String transactionType = details.getString("transaction_type");
                    String rechargeNumber = null;
                    // A JSON null read through getString comes back as the text null, so that text
                    // is treated the same as no number.
                    if (details.has("number") && !details.getString("number").equals("null")) {
                        rechargeNumber = details.getString("number");
                    }
                    // All three amounts are rounded to two places half up, so 12.345 becomes 12.35
                    // and 7 becomes 7.00.
                    items.add(new Wallet(walletCreatedAt, creditAmount.setScale(2, RoundingMode.HALF_UP), debitAmount.setScale(2, RoundingMode.HALF_UP), walletBalance.setScale(2, RoundingMode.HALF_UP), remark, transactionType, rechargeNumber));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Entries parsed before a malformed one are still shown
            WalletListAdapter adapter = new WalletListAdapter(this, items);
            // A new adapter replaces the old one on every parsed response, so each search shows
            // only its own results.
            lvWalletSummary.setAdapter(adapter);
            lvWalletSummary.setOnItemClickListener(new WalletSummaryItemListener(this));
            // When the parsed list is empty the ListView shows emptyView in its place.
            lvWalletSummary.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            lvWalletSummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a date picker for the start date, starting at the date already typed or today if the
     * field is blank.
     */
    public void onFromDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if(!FormFields.trimmedTextEquals(txtFromDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            // When the typed text fails to parse, the date comes from
            // TextFormat.reportParseFailure instead.
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view12, year, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                // DatePicker months are zero-based, so picking the third month gives monthOfYear
                // 2, which becomes 3 in the parsed text.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            String inputDate = TextFormat.formatDate("dd/MM/yyyy", date);
            txtFromDate.setText(inputDate);
        }, mYear, mMonth, mDay);
        // The dialog is handed to ViewHelpers.showUpToToday together with its picker.
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Sends the filtered request; results come back through onResult like the first load.
     */
    public void onSearchClick(View view) {
        HashMap<String, String> params = new HashMap<>();
        String fromDate = "";
        String toDate = "";
        // A blank field or one that fails to parse leaves the date as an empty string.
        if(!FormFields.trimmedTextEquals(txtFromDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtFromDate.getText().toString().trim());
                // Converts the day-first input into year-first form, so dd/MM/yyyy text becomes
                // yyyy-MM-dd.
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if(!FormFields.trimmedTextEquals(txtToDate, "")) {
            try {
                Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Both keys are always sent, even when empty, after passing through AppUtils.encrypt.
        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));

        ApiRequestTask task = new ApiRequestTask(WalletSummary.this, WalletSummary.this, ApiUrls.WALLET_SUMMARY, params, this, true);
        task.send();
    }

    /**
     * Same flow as onFromDateClick but reads and writes the end-date field.
     */
    public void onToDateClick(View view) {
        final Calendar c = Calendar.getInstance();
        if(!FormFields.trimmedTextEquals(txtToDate, "")) {
            Date date;
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtToDate.getText().toString().trim());
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            c.setTime(date);
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, (view1, year, monthOfYear, dayOfMonth) -> {
            Date date;
            try {
                // Month is shifted by one for the same zero-based reason as in the start-date
                // picker.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            } catch (ParseException e) {
                date = TextFormat.reportParseFailure(e);
            }
            String inputDate = TextFormat.formatDate("dd/MM/yyyy", date);
            txtToDate.setText(inputDate);
        }, mYear, mMonth, mDay);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public void onValue(String value) {
        tvWalletBalance.setText(value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        txtFromDate = findViewById(R.id.txtFromDate);
        txtToDate = findViewById(R.id.txtToDate);
        btnSearch = findViewById(R.id.btnSearch);
        lvWalletSummary = findViewById(R.id.lvWalletSummary);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // Load the wallet summary without a date filter
        HashMap<String, String> params = new HashMap<>();
        // The list stays hidden and the shimmer visible until onResult switches them back.
        lvWalletSummary.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // Sends an empty parameter map, unlike onSearchClick, which always includes both date
        // keys.
        ApiRequestTask task = new ApiRequestTask(WalletSummary.this, WalletSummary.this, ApiUrls.WALLET_SUMMARY, params, this, false);
        task.send();
        ViewUtils.bindDateRangeViews(txtFromDate, txtToDate, btnSearch);
        // A second request whose callbacks also go to this activity.
        RequestHandler request = new RequestHandler(WalletSummary.this, this, this, false, 6);
        request.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar up arrow act like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
