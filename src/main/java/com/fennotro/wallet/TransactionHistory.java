/*
 * Shows the user's transaction list from TRANSACTION_LIST and lets them narrow it by a number.
 * onCreate hides the list behind a shimmer placeholder and sends one request. That request is
 * built from the recharge_id extra when present, and otherwise carries only the encrypted auth
 * token. onSearchClick sends the same request with the typed number added. Every reply lands in
 * onResult: on success it parses each JSON object into a Transaction, with a normalized amount and
 * a reformatted date, and replaces the list adapter; on error it only hides the shimmer.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.Transaction;
import com.fennotro.data.TransactionAdapter;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;

public class TransactionHistory extends AppCompatActivity implements ResponseListener {

    public EditText numberInput;
    public Button searchButton;
    public ListView transactionList;

    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        getSupportActionBar().setTitle(R.string.transaction_history);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        numberInput = findViewById(R.id.txtNumber);
        searchButton = findViewById(R.id.btnSearch);
        transactionList = findViewById(R.id.lvTransactionList);

        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        if (intent.hasExtra("recharge_id")) {
            String rechargeId = intent.getStringExtra("recharge_id");
            HashMap<String, String> map = new HashMap<>();
            // For a single recharge, FormFields.putEncrypted builds the parameters from the auth
            // token and the recharge_id extra.
            FormFields.putEncrypted(AppUtils.authToken, map, "id", rechargeId, "recharge_id");
            // The list stays hidden and the shimmer shows until onResult runs, which reverses both
            // on success or error.
            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequestTask(TransactionHistory.this, TransactionHistory.this, ApiUrls.TRANSACTION_LIST, map, this, false).send();
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("id", AppUtils.encrypt(AppUtils.authToken));
            transactionList.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.VISIBLE);
            new ApiRequestTask(TransactionHistory.this, TransactionHistory.this, ApiUrls.TRANSACTION_LIST, params, this, false).send();
        }

        ViewUtils.applyStyle(searchButton);
    }

    public void onSearchClick(View v) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", AppUtils.encrypt(AppUtils.authToken));
        params.put("number", AppUtils.encrypt(numberInput.getText().toString().trim()));
        // Search leaves the list visible and does not show the shimmer. An empty box still sends a
        // number parameter, encrypted from the empty string. The results replace the current
        // adapter in onResult.
        new ApiRequestTask(TransactionHistory.this, TransactionHistory.this, ApiUrls.TRANSACTION_LIST, params, this, true).send();
    }

    @Override
    public void onResult(String response, boolean isError) {
        if (!isError) {
            transactionList.setVisibility(View.VISIBLE);
            // ViewHelpers.stopShimmerAndNewList takes the shimmer layout and returns the list that
            // the parsed rows are added to.
            ArrayList<Transaction> transactions = ViewHelpers.stopShimmerAndNewList(shimmerLayout, 8);

            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String operatorID = object.getString("operator_id");
                    String operator = object.getString("operator_name");
                    String number = object.getString("number");
                    String status = object.getString("status");
                    String amount = object.getString("recharge_amount");

                    BigDecimal amountVal;
                    // A non-numeric amount falls back to zero rather than dropping the row.
                    // stripTrailingZeros and toPlainString then tidy it, so "150.00" shows as
                    // "150", "1.50" as "1.5", and a bad value as "0".
                    try {
                        amountVal = new BigDecimal(amount);
                    } catch (Exception e) {
                        amountVal = BigDecimal.ZERO;
                    }

                    String transactionID = object.getString("txn_id");
                    String transactionDateTime = object.getString("recharge_date");
                    // If parsing fails, txnDate keeps the current time, so the row shows when the
                    // list was loaded instead of the real date.
                    Date txnDate = new Date();
                    try {
                        // Both formatters use the default locale. The 24-hour source "yyyy-MM-dd
                        // HH:mm:ss" is re-rendered as day/month/year with a 12-hour clock and
                        // AM/PM marker, so an hour of 14 shows as 02 PM, and the marker text
                        // depends on the device locale.
                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        txnDate = originalFormat.parse(transactionDateTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                    transactionDateTime = targetFormat.format(txnDate);

                    String operatorReference = object.getString("operator_reference");
                    String circleID = object.getString("circle_id");
                    String circle = object.getString("circle_name");
                    String serviceType = object.getString("service");
                    String error = object.getString("api_message");

                    String imagePath = object.getString("icon");
                    String beneficiaryName = "";
                    // customer_name is the only optional key; every other key read here throws
                    // when missing.
                    if (object.has("customer_name")) {
                        beneficiaryName = object.getString("customer_name");
                    }

                    transactions.add(new Transaction(operatorID, operator, number, status, amountVal.stripTrailingZeros().toPlainString(), transactionID, transactionDateTime, operatorReference, circleID, circle, serviceType, error, imagePath, beneficiaryName));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TransactionAdapter adapter = new TransactionAdapter(TransactionHistory.this, transactions, false);
            transactionList.setAdapter(adapter);
            // The empty view appears whenever the adapter has no rows, including after a failed
            // parse.
            transactionList.setEmptyView(emptyView);
        } else {
            // On error the shimmer is hidden and the list is shown again, keeping whatever adapter
            // it had before.
            shimmerLayout.setVisibility(View.GONE);
            transactionList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
