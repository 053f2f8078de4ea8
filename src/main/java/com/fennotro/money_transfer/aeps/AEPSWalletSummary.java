/*
 * Shows the wallet entries for a date range as a list fetched from a server. onCreate fills both
 * date fields with today's date and runs requestWalletSummary at once. The search button and the
 * two date pickers let the user change the range and fetch again. requestWalletSummary hides the
 * list, shows the shimmer placeholder, converts each field from dd/MM/yyyy to yyyy-MM-dd, encrypts
 * both values and sends them with this activity as the listener. onResult parses the reply into
 * Wallet rows for the adapter. The list, shimmer layout and empty view are the shared state that
 * the request and its result switch between.
 */
package com.fennotro.money_transfer.aeps;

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
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.WalletListAdapter;
import com.fennotro.data.Wallet;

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

/**
 * Acts as the ResponseListener for its own wallet summary requests, so each request started by
 * requestWalletSummary ends in onResult.
 */
public class AEPSWalletSummary extends AppCompatActivity implements ResponseListener {

    public ListView walletListView;
    public EditText fromDateEdit, toDateEdit;
    public Button searchButton;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;

    /**
     * Expects a JSON array of entries, each with created_at, credit_amount, debit_amount, balance
     * and transaction_type. A successful reply always replaces the adapter, even if the parse
     * stops part way.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            walletListView.setVisibility(View.VISIBLE);

            // The returned list collects one Wallet per JSON element and is what the new adapter
            // shows below.
            ArrayList<Wallet> list = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);

            try {
                // A reply that is not a JSON array, or an element without created_at or
                // transaction_type, throws JSONException and ends the loop. Rows parsed before
                // that point are still shown.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String date = jsonObject.getString("created_at");

                    // If created_at does not match yyyy-MM-dd HH:mm:ss, d keeps the current time
                    // and the row shows that instead of the server time.
                    Date d = new Date();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        d = sdf.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Converts to a 12-hour display with a marker, so a parsed hour of 14:05:09
                    // shows as 02:05:09 with the PM marker.
                    String strDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d);

                    // A missing amount or one that is not a number falls back to zero, so one bad
                    // field does not drop the whole row.
                    BigDecimal credit, debit, balance;
                    try {
                        credit = new BigDecimal(jsonObject.getString("credit_amount"));
                    } catch (Exception e) {
                        credit = BigDecimal.ZERO;
                    }

                    try {
                        debit = new BigDecimal(jsonObject.getString("debit_amount"));
                    } catch (Exception e) {
                        debit = BigDecimal.ZERO;
                    }

                    try {
                        balance = new BigDecimal(jsonObject.getString("balance"));
                    } catch (Exception e) {
                        balance = BigDecimal.ZERO;
                    }

                    String transactionType = jsonObject.getString("transaction_type");

                    // Each amount is rounded to two places half up, so 10.005 becomes 10.01 and 7
                    // becomes 7.00. An empty string fills the fifth Wallet field.
                    Wallet wallet = new Wallet(strDate, credit.setScale(2, RoundingMode.HALF_UP), debit.setScale(2, RoundingMode.HALF_UP), balance.setScale(2, RoundingMode.HALF_UP), "", transactionType);

                    list.add(wallet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            WalletListAdapter walletListAdapter = new WalletListAdapter(AEPSWalletSummary.this, list);
            walletListView.setAdapter(walletListAdapter);
            // The list shows emptyView whenever the adapter holds no rows.
            walletListView.setEmptyView(emptyView);
        } else {
            // On error only the placeholder is hidden. The adapter is not replaced, so rows from
            // the previous successful search stay on screen.
            shimmerLayout.setVisibility(View.GONE);
            walletListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is hidden before sending, and it only becomes visible again through onResult.
     */
    public void requestWalletSummary() {
        walletListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();

        // An empty field, or text that fails to parse as dd/MM/yyyy, leaves the value empty, and
        // an encrypted empty string is sent for that bound.
        String fromDate = "";
        if (!FormFields.trimmedTextEquals(fromDateEdit, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateEdit.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormFields.trimmedTextEquals(toDateEdit, "")) {
            try {
                Date d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateEdit.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        params.put("from_date", AppUtils.encrypt(fromDate));
        params.put("to_date", AppUtils.encrypt(toDate));

        ApiRequestTask apiRequestTask = new ApiRequestTask(AEPSWalletSummary.this, this, ApiUrls.AEPS_WALLET_SUMMARY, params, this, false);
        apiRequestTask.send();
    }

    /**
     * Opens a date picker seeded with the date in the from field, or with today when the field is
     * empty.
     */
    public void onFromDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(fromDateEdit, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateEdit.getText().toString().trim());
            } catch (ParseException e) {
                d = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(d);
        }

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog = new DatePickerDialog(AEPSWalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at zero, hence the +1. The unpadded string, for example
                // 5/3 for day 5 of month index 2, is parsed back and formatted through
                // TextFormat.formatDate with the same pattern before it fills the field.
                String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;

                Date d;
                try {
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
                } catch (ParseException e) {
                    d = TextFormat.reportParseFailure(e);
                }
                String strDate = TextFormat.formatDate("dd/MM/yyyy", d);

                fromDateEdit.setText(strDate);
            }
        }, year, month, day);

        // Hands the dialog and its DatePicker to ViewHelpers.showUpToToday. The dialog is not
        // shown directly here.
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Works the same way as onFromDateClick, but reads and writes the to field.
     */
    public void onToDateClick(View view) {
        final Calendar calendar = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(toDateEdit, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateEdit.getText().toString().trim());
            } catch (ParseException e) {
                d = TextFormat.reportParseFailure(e);
            }
            calendar.setTime(d);
        }

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog = new DatePickerDialog(AEPSWalletSummary.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String dateString = dayOfMonth + "/" + (month + 1) + "/" + year;

                Date d;
                try {
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(dateString);
                } catch (ParseException e) {
                    d = TextFormat.reportParseFailure(e);
                }
                String strDate = TextFormat.formatDate("dd/MM/yyyy", d);

                toDateEdit.setText(strDate);
            }
        }, year, month, day);

        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * The views must be looked up before requestWalletSummary runs, because it changes the
     * visibility of walletListView and shimmerLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_wallet_summary);

        getSupportActionBar().setTitle(R.string.wallet_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        walletListView = findViewById(R.id.lvWalletSummary);

        fromDateEdit = findViewById(R.id.txtFromDate);
        toDateEdit = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);
        emptyView = findViewById(R.id.empty_view);

        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Both fields start at today's date, so the first request covers only the current day.
        fromDateEdit.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateEdit.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        requestWalletSummary();

        ViewUtils.setupViews(fromDateEdit, toDateEdit, searchButton);
    }

    /**
     * Fetches again using whatever the two date fields hold now.
     */
    public void onSearchClick(View view) {
        requestWalletSummary();
    }

    /**
     * The up arrow behaves like the back button before the superclass result is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
