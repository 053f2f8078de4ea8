/*
 * Collects the details of a loan EMI payment, lets the user pick an operator, and hands the form
 * to LoanConfirm for payment. onCreate sends a request for the loan operator list, and onResult
 * parses the reply into operatorsList. onResult also starts one background icon download per
 * operator, and each download swaps its entry for a copy that carries the bitmap. onProceedClick
 * validates the form and starts LoanConfirm with request 7001. onActivityResult turns the result
 * code that LoanConfirm returns into a toast or a payment-submitted dialog. onList draws past
 * transactions, and onValue writes into the view that onResume looks up before sending its
 * RequestHandler request.
 */
package com.fennotro.recharge.more_services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import app.core.RequestHandler;
import app.recharge.listeners.LoanDismissListener;
import app.recharge.listeners.LoanTransactionListener;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Loan extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener {

    public static final int DEFAULT_ARG = 0;
    public EditText txtOperator, txtLoanNumber, txtAmount, txtCustomerMobileNumber;
    public TextView txtOperatorID, tvWalletBalance;
    /**
     * Replaced as a whole by onResult, then patched one entry at a time as icon downloads finish.
     * It is sent as an extra to SelectOperator and searched by operator ID to find the icon shown
     * or sent onward.
     */
    public ArrayList<Operator> operatorsList = new ArrayList<>();
    public Button btnProceed;
    public LinearLayout recent_recharge_layout;
    /**
     * onResult handles a reply only while this equals STATE_OPERATORS_READY, so it must be set
     * before the operator request is sent.
     */
    public Integer state = DEFAULT_ARG;
    public final Integer STATE_OPERATORS_READY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtOperator = (EditText) findViewById(R.id.txtOperator);
        txtLoanNumber = findViewById(R.id.txtLoanNumber);
        txtAmount = findViewById(R.id.txtAmount);
        btnProceed = (Button) findViewById(R.id.btnProceed);
        txtOperatorID = findViewById(R.id.txtOperatorID);
        recent_recharge_layout = findViewById(R.id.recent_recharge_layout);
        txtCustomerMobileNumber = findViewById(R.id.txtCustomerMobileNumber);

        HashMap<String, String> map = new HashMap<>();
        // Set before send() so that the operator list reply passes the state check in onResult.
        state = STATE_OPERATORS_READY;
        // Sends an empty parameter map; the reply arrives in onResult as a string that is either
        // "1" or a JSON array of operators.
        new ApiRequestTask(this, this, ApiUrls.LOAN_LIST_URL, map, this, Boolean.TRUE).send();

        txtOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Loan.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Loan Emi");
                intent.putExtra("OperatorList", operatorsList);
                // Request code 9876 is matched in onActivityResult, which copies the chosen
                // operator ID and name back into the form.
                startActivityForResult(intent, 9876);
            }
        });
        ViewUtils.applyStyle(btnProceed, txtOperator);

        HashMap<String, String> requestParams = new HashMap<>();
        // The value 12 is sent encrypted as the only request parameter; this activity is given to
        // the task as all three of its listener arguments.
        requestParams.put("service_type", AppUtils.encrypt(String.valueOf(12)));
        OperatorListTask operatorListTask = new OperatorListTask(Loan.this, Loan.this, Loan.this, requestParams, 1);
        operatorListTask.execute();

        txtOperatorID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onProceedClick(View view) {
        Double amount = 0.0;
        try {
            String amt = txtAmount.getText().toString().trim();
            amount = Double.parseDouble(amt);
        } catch (Exception ex) {
            amount = 0.0;
        }

        // The checks run in a fixed order: operator, then loan number, then mobile number. Only
        // the first field that fails gets an error or a toast, and status becomes true only when
        // every check passes. An operator ID of "" or "0" counts as no operator selected, and the
        // mobile number must be exactly 10 characters after trimming and also pass isValidMobile.
        Boolean status;
        if (!FormFields.trimmedTextEquals(txtOperatorID, "") && !FormFields.trimmedTextEquals(txtOperatorID, "0")) {
            if (!FormFields.trimmedTextEquals(txtLoanNumber, "")) {
                if (!FormFields.trimmedTextEquals(txtCustomerMobileNumber, "")) {
                    if (FormFields.trimmedLength(txtCustomerMobileNumber) == 10 && FormFields.isValidMobile(txtCustomerMobileNumber)) {
                        status = true;
                    } else {
                        status = false;
                        txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        txtCustomerMobileNumber.requestFocus();
                    }
                } else {
                    status = false;
                    txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                    txtCustomerMobileNumber.requestFocus();
                }
            } else {
                status = false;
                txtLoanNumber.setError(getResources().getString(R.string.please_enter_loan_number));
                txtLoanNumber.requestFocus();
            }
        } else {
            status = false;
            AppUtils.showToast(Loan.this, getResources().getString(R.string.please_select_operator));
        }

        if (status) {
            Intent intent = new Intent(Loan.this, LoanConfirm.class);
            FormFields.putTrimmedExtra(txtOperator, intent, "Operator");
            FormFields.putTrimmedExtra(txtLoanNumber, intent, "LoanNumber");
            FormFields.putTrimmedExtra(txtAmount, intent, "Amount");
            FormFields.putTrimmedExtra(txtCustomerMobileNumber, intent, "CustomerMobileNumber");
            FormFields.putTrimmedExtra(txtOperatorID, intent, "OperatorID");
            // The icon is looked up in operatorsList by the selected ID and sent as bytes, because
            // LoanConfirm rebuilds it with bytesToBitmap. The icon may still be null if its
            // download has not finished.
            Bitmap operatorImg = AppUtils.getOperatorImage(txtOperatorID.getText().toString(), operatorsList);
            byte[] bytesOfImage = AppUtils.bitmapToBytes(operatorImg);
            intent.putExtra("OperatorImage", bytesOfImage);
            // Request code 7001 is matched in onActivityResult, which reads the Response code that
            // LoanConfirm returns.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or data-less returns are ignored.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            // Each known code shows one toast, except resultCode15, which shows a summary dialog.
            // A code that matches no branch shows nothing.
            String response = data.getStringExtra("Response");
            if (response.equals(ResultCodes.resultCode06.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResultCodes.resultCode15.toString())) {
                // The dialog is built from the values still in the form fields, not from the
                // reply, so it echoes what the user entered.
                final String title = getResources().getString(R.string.payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(Loan.this);
                // Back presses and taps outside the dialog do not close it; btnOk carries the
                // dismiss listener.
                builder.setCancelable(false);
                LayoutInflater inflater1 = LayoutInflater.from(Loan.this);
                View dialogView = inflater1.inflate(R.layout.dialog_view, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                Bitmap operatorImg = AppUtils.getOperatorImage(txtOperatorID.getText().toString(), operatorsList);
                ivOperator.setImageBitmap(operatorImg);
                tvNumber.setText(txtLoanNumber.getText().toString().trim());
                tvOperatorCircle.setText(txtOperator.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + txtAmount.getText().toString().trim());

                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                // The transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                btnOk.setOnClickListener(new LoanDismissListener(Loan.this, alertDialog));
                ViewUtils.applyStyle(btnOk);
            } else if (response.equals(ResultCodes.resultCode07.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResultCodes.resultCode08.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResultCodes.resultCode09.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResultCodes.resultCode10.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResultCodes.resultCode11.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResultCodes.resultCode12.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResultCodes.resultCode13.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResultCodes.resultCode14.toString())) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The chosen ID goes into txtOperatorID, which onProceedClick validates and uses to
            // look up the icon; the name is only shown.
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");
            txtOperatorID.setText(operator_id);
            txtOperator.setText(operator_name);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            // Request code 7002 is never started in this class; whatever returns with it has its
            // Response passed to showRechargeStatus.
            String check_status = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(check_status, Loan.this, Loan.this);
        }
    }

    @Override
    public void onResult(String result, boolean is_warning) {
        // Warnings are ignored, and so is any reply that arrives while state is not
        // STATE_OPERATORS_READY. A result of exactly "1" shows the no-package toast. Any other
        // result is parsed as a JSON array of objects with operator_id, operator_name and icon
        // keys.
        if (is_warning == false && state.compareTo(STATE_OPERATORS_READY) == 0) {
            if (result.equals("1")) {
                AppUtils.showToast(Loan.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The list is replaced rather than added to, so a repeated reply does not
                    // duplicate operators.
                    operatorsList = new ArrayList<Operator>();
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String id = object.getString("operator_id");
                        String name = object.getString("operator_name");
                        String image = object.getString("icon");
                        // The bitmap starts as null; the OperatorImageTask started next fills it
                        // in later.
                        Operator operators = new Operator(id, name, image, null);
                        operatorsList.add(operators);
                        OperatorImageTask operatorImageTask = new OperatorImageTask();
                        operatorImageTask.execute(operators);
                    }

                    // Prefilling happens only after the operators have loaded, and only when all
                    // four extras are present; if any one is missing, no field is filled.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        txtLoanNumber.setText(intent.getStringExtra("Number"));
                        txtOperator.setText(intent.getStringExtra("Operator"));
                        txtAmount.setText(intent.getStringExtra("Amount"));
                        txtOperatorID.setText(intent.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showToast(Loan.this, getResources().getString(R.string.try_after_sometime));
                }
            }
        }
    }

    /**
     * Downloads one operator's icon off the UI thread and then replaces that operator's entry in
     * operatorsList with a copy that holds the bitmap.
     */
    public final class OperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {
        public Operator operator;

        @Override
        public Bitmap doInBackground(Operator... ops) {
            // Kept in a field so that onPostExecute, which receives only the bitmap, knows which
            // operator it belongs to.
            operator = ops[0];
            Bitmap bmp = null;
            // An empty icon name skips the network request and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                        bmp = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // A new Operator is built with the bitmap instead of changing the existing one. It is
            // stored at the index found by operator ID, so its list position is preserved.
            Operator data = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bmp);
            int operatorPosition = AppUtils.indexOfOperator(operator.getOperator_id(), operatorsList);
            operatorsList.set(operatorPosition, data);
            boolean status = data.getOperator_id().equals(txtOperatorID.getText().toString().trim());
        }
    }

    @Override
    public void onList(ArrayList<HashMap<String, String>> rechargeList) {
        recent_recharge_layout.removeAllViews();
        for (int i = 0; i < rechargeList.size(); i++) {
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(Loan.this);
                View view = inflater.inflate(R.layout.divider, null);
                recent_recharge_layout.addView(view);
            }

            LayoutInflater inflater = LayoutInflater.from(Loan.this);
            View view = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = rechargeList.get(i);
            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");
            AppUtils.loadBannerImage(Loan.this, ivOperator, operator_image);

            tvNumber.setText(map.get("number"));
            tvRechargeAmount.setText(map.get("amount"));
            tvRechargeDate.setText(map.get("date"));

            // The status text is coloured by matching TransactionStatus names; a status that
            // matches none of them leaves tvStatus with its layout defaults.
            String status = map.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping a row hands its raw status string and recharge_id to
            // LoanTransactionListener.
            view.setOnClickListener(new LoanTransactionListener(Loan.this, status, recharge_id));
            ViewUtils.applyStyle(view);

            recent_recharge_layout.addView(view);
        }
    }

    @Override
    public void onValue(String value) {
        // tvWalletBalance is assigned in onResume, before the RequestHandler request that receives
        // this activity as a listener is sent.
        tvWalletBalance.setText(value);
    }

    public void onAddMoneyClick(View view) {
        Intent i = new Intent(Loan.this, AddMoneyOptions.class);
        startActivity(i);
    }

    public void onChangeOperatorClick(View view) {
        // Does the same as tapping txtOperator: it opens SelectOperator with the current list
        // under request code 9876.
        Intent i = new Intent(Loan.this, SelectOperator.class);
        i.putExtra("ServiceType", "Loan Emi");
        i.putExtra("OperatorList", operatorsList);
        startActivityForResult(i, 9876);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is handled as a back press before the superclass call.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is looked up again and the request is sent again on every resume, so the
        // request repeats each time the activity comes back to the foreground, for example after
        // AddMoneyOptions.
        tvWalletBalance = (TextView) findViewById(R.id.tvWalletBalance);
        RequestHandler requestHandler = new RequestHandler(this, Loan.this, Loan.this, Boolean.FALSE, 6);
        requestHandler.sendRequest();
    }
}
