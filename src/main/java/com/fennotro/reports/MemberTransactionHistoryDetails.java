/*
 * Shows a member's recharge transactions for a date range the user picks. onCreate reads the
 * Member passed under "Details", sets both date boxes to today and starts the first load, and the
 * search button reloads with whatever dates the boxes then hold. loadTransactions encrypts the
 * member id and both dates, converted from dd/MM/yyyy to yyyy-MM-dd, and sends them through
 * ApiRequestTask. That task reports back to onResult, which turns the returned JSON array into
 * Transaction rows for a TransactionAdapter. A shimmer placeholder stands in for the list until
 * the first response arrives.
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

import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Member;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionAdapter;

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

public class MemberTransactionHistoryDetails extends AppCompatActivity implements ResponseListener {
    /**
     * Stays empty unless the launching Intent carries a "Details" Member, so a search without one
     * sends the encrypted empty string as the id.
     */
    public String memberId = "";
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    public EditText fromDateInput, toDateInput;
    public ListView reportList;

    @Override
    public final void onResult(String result, boolean hasError) {
        if (!hasError) {
            reportList.setVisibility(View.VISIBLE);
            ArrayList<Transaction> accountTransfers = ViewHelpers.stopShimmerAndNewList(shimmerLayout, 8);
            try {
                // Every field is read with getString, so a missing key throws JSONException and
                // ends the loop; rows added before that point are kept and still reach the adapter
                // below.
                JSONArray array = new JSONArray(result);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);

                    String operatorId = jsonObject.getString("operator_id");
                    String operatorName = jsonObject.getString("operator_name");
                    String number = jsonObject.getString("number");
                    String status = jsonObject.getString("status");

                    String rechargeAmount = jsonObject.getString("recharge_amount");
                    try {
                        BigDecimal amount = new BigDecimal(rechargeAmount);
                        // Normalises the amount text: "150.00" becomes "150" (stripTrailingZeros
                        // gives 1.5E+2 and toPlainString writes it out in full), "0.50" becomes
                        // "0.5", and text that is not a number is shown as "0".
                        rechargeAmount = amount.stripTrailingZeros().toPlainString();
                    } catch (Exception e) {
                        rechargeAmount = BigDecimal.ZERO.toPlainString();
                    }

                    String txnId = jsonObject.getString("txn_id");
                    String rechargeDate = jsonObject.getString("recharge_date");
                    // Starts as the current time, so a recharge_date that does not parse is shown
                    // as the moment the row was built and the row is still added.
                    Date d = new Date();
                    try {
                        d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(rechargeDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Switches from 24-hour to 12-hour time with a marker, so 14:05:30 becomes
                    // 02:05:30 PM; both patterns use the device's default locale.
                    rechargeDate = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(d);

                    String operatorReference = jsonObject.getString("operator_reference");
                    String circleId = jsonObject.getString("circle_id");
                    String circleName = jsonObject.getString("circle_name");
                    String service = jsonObject.getString("service");
                    String apiMessage = jsonObject.getString("api_message");
                    String icon = jsonObject.getString("icon");

                    Transaction transaction = new Transaction(operatorId, operatorName, number, status, rechargeAmount, txnId, rechargeDate, operatorReference, circleId, circleName, service, apiMessage, icon);

                    accountTransfers.add(transaction);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A new adapter is set on every successful response, so a search replaces the rows
            // shown.
            TransactionAdapter adapter = new TransactionAdapter(this, accountTransfers, Boolean.TRUE);
            reportList.setAdapter(adapter);
            // The empty view appears only while the adapter has no rows.
            reportList.setEmptyView(emptyView);
        } else {
            // On failure the shimmer is hidden and the list shown again, keeping whatever adapter
            // it already had.
            shimmerLayout.setVisibility(View.GONE);
            reportList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showProgressDialog goes straight to ApiRequestTask: the first load from onCreate passes
     * false while the shimmer is visible, and searches pass true.
     */
    public final void loadTransactions(Boolean showProgressDialog) {
        HashMap<String, String> data = new HashMap<>();
        data.put("id", AppUtils.encrypt(memberId));

        // A blank box or text that does not parse as dd/MM/yyyy leaves this bound as the empty
        // string, which is still encrypted and sent.
        String fromDate = "";
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            try {
                Date fd = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
                fromDate = new SimpleDateFormat("yyyy-MM-dd").format(fd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String toDate = "";
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            try {
                Date td = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
                toDate = new SimpleDateFormat("yyyy-MM-dd").format(td);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        data.put("from_date", AppUtils.encrypt(fromDate));
        data.put("to_date", AppUtils.encrypt(toDate));

        // The activity is both the context and the listener, so the response arrives in onResult.
        new ApiRequestTask(this, MemberTransactionHistoryDetails.this, ApiUrls.MEMBER_TRANSACTION_HISTORY, data, MemberTransactionHistoryDetails.this, showProgressDialog).send();
    }

    /**
     * Opens a date picker seeded with the date in the from box, or with today when the box is
     * blank, and writes the chosen day back to the box as dd/MM/yyyy.
     */
    public void onFromDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(fromDateInput, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(fromDateInput.getText().toString().trim());
            } catch (ParseException e) {
                d = TextFormat.reportParseFailure(e);
            }

            cal.setTime(d);
        }

        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date d;
                try {
                    // DatePicker months count from 0, hence month + 1 before parsing: picking
                    // March gives month 2, which is written as 3.
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    d = TextFormat.reportParseFailure(e);
                }
                // Re-formatting the parsed Date keeps the box in the dd/MM/yyyy pattern that
                // loadTransactions parses.
                String Date = TextFormat.formatDate("dd/MM/yyyy", d);
                fromDateInput.setText(Date);
            }
        }, mYear, mMonth, mDay);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    /**
     * Mirror of onFromDateClick acting on toDateInput; neither picker reads the other box's value.
     */
    public void onToDateClick(View view) {
        Calendar cal = Calendar.getInstance();
        if (!FormFields.trimmedTextEquals(toDateInput, "")) {
            Date d;
            try {
                d = new SimpleDateFormat("dd/MM/yyyy").parse(toDateInput.getText().toString().trim());
            } catch (ParseException e) {
                d = TextFormat.reportParseFailure(e);
            }

            cal.setTime(d);
        }

        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date d;
                try {
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    d = TextFormat.reportParseFailure(e);
                }
                String Date = TextFormat.formatDate("dd/MM/yyyy", d);
                toDateInput.setText(Date);
            }
        }, mYear, mMonth, mDay);
        ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history_details);

        fromDateInput = findViewById(R.id.txtFromDate);
        toDateInput = findViewById(R.id.txtToDate);
        reportList = findViewById(R.id.lvReport);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both boxes default to today, so the first load asks for today's transactions only.
        fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        Intent intent = getIntent();
        // Without a "Details" extra no request is made and memberId stays empty.
        if(intent.hasExtra("Details")) {
            Member member = (Member) intent.getSerializableExtra("Details");
            getSupportActionBar().setTitle(member.getFirstName() + " " + member.getLastName() + " (" + member.getDisplayID() + ")");
            memberId = member.getID();

            // The list stays hidden and the shimmer shown until onResult swaps them back.
            reportList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);

            loadTransactions(false);
        }
    }

    public void onSearchClick(View view) {
        // Reloads with the dates currently in the boxes and shows a progress dialog while waiting.
        loadTransactions(true);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Leaves the screen as the Back button would, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
