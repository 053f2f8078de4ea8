/*
 * Collects an operator, a number and an amount for a utilities payment, then hands them to
 * UtilitiesPaymentsConfirm. On create it requests recent recharges and the operator list for
 * service type 20. Operator JSON arrives in onResult, which rebuilds the shared operators list and
 * starts one OperatorIconLoader per entry so that icons fill in later. Recent recharges arrive as
 * maps in onList and become clickable rows, and onResume refreshes the wallet balance that onValue
 * displays. The operator picked in SelectOperator and the outcome of the confirm screen both come
 * back through onActivityResult, keyed by request code.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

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

import app.recharge.listeners.UtilitiesPaymentsDismissListener;
import app.recharge.listeners.UtilitiesPaymentsTransactionListener;
import app.core.RequestHandler;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilitiesPayments extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener {

    public final static int DEFAULT_REQUEST_CODE = 0;

    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout recentRechargeLayout;

    /**
     * Shared by the operator picker, the image lookups in onProceedClick and the success dialog,
     * and every OperatorIconLoader. onResult replaces the whole list, and the loaders later swap
     * in entries that carry icons.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * onResult parses operator JSON only while this equals STATE_READY. onCreate sets it before
     * any request is sent, so the first response already passes the check.
     */
    public Integer operatorsState = 0;
    public final Integer STATE_READY = 1;

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(UtilitiesPayments.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(UtilitiesPayments.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Utilities Payments");
        // Sends whatever the list holds at tap time. If the operator response or the icon
        // downloads have not finished, the list may be empty or some entries may have no bitmap.
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onResume() {
        super.onResume();
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        // onResume runs on every return to this screen, for example from AddMoneyOptions or the
        // confirm screen, so the balance is refreshed each time. The view is bound first because
        // onValue writes the balance into walletBalanceView.
        new RequestHandler(UtilitiesPayments.this, UtilitiesPayments.this, UtilitiesPayments.this, false, 6).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        numberInput = (EditText) findViewById(R.id.txtNumber);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdView = (TextView) findViewById(R.id.tvOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        HashMap<String, String> requestParams = new HashMap<>();
        // Set before either request goes out so that the state check in onResult accepts the
        // operator response whenever it arrives.
        operatorsState = STATE_READY;
        // Sends no parameters. The recent-recharge rows are built in onList.
        new ApiRequestTask(UtilitiesPayments.this, UtilitiesPayments.this, ApiUrls.RECENT_RECHARGE_URL, requestParams, UtilitiesPayments.this, true).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UtilitiesPayments.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Utilities Payments");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> params = new HashMap<>();
        // Service type 20 is encrypted like the other request values before it is sent.
        params.put("service_type", AppUtils.encrypt(String.valueOf(20)));
        // One of the ResponseListener or ListResultListener callbacks on this activity gets the
        // result, and onResult parses it as the operator array.
        OperatorListTask operatorListTask = new OperatorListTask(UtilitiesPayments.this, UtilitiesPayments.this, UtilitiesPayments.this, params, 1);
        operatorListTask.execute();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void onProceedClick(View view) {
        // An empty or non-numeric amount falls back to 0.0. The amount check below then rejects it
        // the same way as a typed zero or negative value.
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean valid;
        // The checks run in order and only the first failure is reported. An operator ID that is
        // empty or "0" means no operator has been chosen yet.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            valid = false;
            AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.please_select_operator));
        } else if (FormFields.trimmedTextEquals(numberInput, "")) {
            valid = false;
            numberInput.setError(getResources().getString(R.string.please_enter_number));
            numberInput.requestFocus();
        } else if (amount.compareTo(0.0) <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        } else {
            valid = true;
        }

        if (valid) {
            Intent intent = new Intent(UtilitiesPayments.this, UtilitiesPaymentsConfirm.class);
            // Each value is trimmed as it goes into the intent, so UtilitiesPaymentsConfirm shows
            // and submits exactly these strings.
            FormFields.putTrimmedExtra(operatorInput, intent, "Operator");
            FormFields.putTrimmedExtra(numberInput, intent, "Number");
            FormFields.putTrimmedExtra(amountInput, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
            // The icon is looked up by ID in the current list, so it reflects whatever
            // OperatorIconLoader has filled in by this moment.
            Bitmap operatorImage = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(operatorImage));
            // Request code 7001 routes the confirm screen's status string to the ResultCodes
            // branch of onActivityResult.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public void onResult(String result, boolean isException) {
        if (!isException) {
            if (operatorsState.compareTo(STATE_READY) == 0) {
                // The server answers "1" when no package is assigned. Any other reply is parsed as
                // a JSON array of objects with operator_id, operator_name and icon keys.
                if (result.equals("1")) {
                    AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated response does not
                        // duplicate operators.
                        operators = new ArrayList<>();
                        JSONArray jPrefixArray = new JSONArray(result);
                        for (int i = 0; i < jPrefixArray.length(); i++) {
                            JSONObject jPrefix = jPrefixArray.getJSONObject(i);
                            String operatorId = jPrefix.getString("operator_id");
                            String operatorName = jPrefix.getString("operator_name");
                            String image_name = jPrefix.getString("icon");

                            // The bitmap starts as null. The loader started next downloads the
                            // icon and swaps in a copy that carries it.
                            Operator operatorProvider = new Operator(operatorId, operatorName, image_name, null);
                            operators.add(operatorProvider);

                            OperatorIconLoader operatorIconLoader = new OperatorIconLoader();
                            operatorIconLoader.execute(operatorProvider);

                        }

                        // The fields are filled only when all four extras are present. This runs
                        // after the list is built, so a prefilled operator ID has an entry for the
                        // image lookups.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            numberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.try_after_sometime));
                    }
                }
            }
        }
    }

    // Downloads an operator icon and stores it in the matching list entry.
    public final class OperatorIconLoader extends AsyncTask {

        /**
         * Set in doInBackground on the worker thread and read in onPostExecute on the main thread.
         */
        public Operator operatorProvider;

        @Override
        public Bitmap doInBackground(Object[] params) {

            operatorProvider = (Operator) params[0];
            Bitmap bmp = null;
            // An empty icon name skips the network call and yields a null bitmap.
            if (!operatorProvider.getImage_name().equals("")) {
                String URL = ApiUrls.IMAGE_BASE_URL + operatorProvider.getImage_name();
                try {
                    URL url = new URL(URL);
                    // The try-with-resources block closes the stream even if decoding throws.
                    // BitmapFactory.decodeStream returns null for data it cannot decode.
                    try (InputStream in = url.openStream()) {
                        bmp = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bmp;
        }

        @Override
        public void onPostExecute(Object result) {

            super.onPostExecute(result);
            Bitmap operatorImage = (Bitmap) result;
            // Builds a new Operator that copies the ID, name and icon name and adds the bitmap,
            // which may be null, instead of changing the existing entry.
            Operator operator = new Operator(operatorProvider.getOperator_id(), operatorProvider.getOperator_name(), operatorProvider.getImage_name(), operatorImage);
            // The position is found by operator ID in the current list, so each result lands on
            // its own entry whatever order the downloads finish in.
            operators.set(AppUtils.indexOfOperator(operatorProvider.getOperator_id(), operators), operator);
            if (operator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The confirm screen returns its outcome in the "Response" extra, which is compared
        // against each ResultCodes value. A status that matches none of them shows nothing.
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String status = data.getStringExtra("Response");
                    if (status.equals(ResultCodes.resultCode06.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.service_not_active));
                    } else if (status.equals(ResultCodes.resultCode07.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.your_balance_is_low));
                    } else if (status.equals(ResultCodes.resultCode08.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (status.equals(ResultCodes.resultCode09.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.try_after_sometime));
                    } else if (status.equals(ResultCodes.resultCode10.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.circle_not_active));
                    } else if (status.equals(ResultCodes.resultCode11.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.operator_not_active));
                    } else if (status.equals(ResultCodes.resultCode12.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (status.equals(ResultCodes.resultCodeSubmitted.toString())) {
                        String message = getResources().getString(R.string.recharge_request_submitted);
                        View dialogView = null;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The dialog cannot be cancelled, so it closes only through btnOk and its
                        // UtilitiesPaymentsDismissListener.
                        builder.setCancelable(false);

                        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                        ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
                        TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                        TextView tvCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        ArrayList<Operator> operator = UtilitiesPayments.this.operators;
                        // These values come from this screen's own fields, which still hold what
                        // was passed to the confirm screen.
                        ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operator));
                        tvNumber.setText(numberInput.getText().toString().trim());
                        tvCircle.setText(operatorInput.getText().toString().trim());
                        // The amount is shown as the rupee string plus a space plus the trimmed
                        // input, for example "₹ 250" if that resource holds the symbol.
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                        builder.setView(dialogView);
                        final AlertDialog dialog = builder.create();
                        // A transparent window background lets only the inflated layout's own
                        // shape show.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        btnOk.setOnClickListener(new UtilitiesPaymentsDismissListener(UtilitiesPayments.this, dialog));
                        ViewUtils.applyClickEffect(btnOk);

                    } else if (status.equals(ResultCodes.resultCode13.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.system_down));
                    } else if (status.equals(ResultCodes.resultCode14.toString())) {
                        AppUtils.showToast(UtilitiesPayments.this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID"), operatorName = data.getStringExtra("OperatorName");
                    operatorIdView.setText(operatorID);
                    operatorInput.setText(operatorName);
                }
            }
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Status strings for request code 7002 go to AppUtils.showRechargeStatus
                    // instead of the ResultCodes branches above.
                    AppUtils.showRechargeStatus(data.getStringExtra("Response"), UtilitiesPayments.this, UtilitiesPayments.this);
                }
            }
        }
    }

    @Override
    public void onList(ArrayList<HashMap<String, String>> list) {
        String rechargeId, operatorId, rechargeAmount, rechargeDate, status, operatorImage, number;
        // Existing rows are cleared first, so a repeated delivery replaces the list instead of
        // adding to it.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Dividers go only between rows: three recharges give three rows and two dividers.
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }
            View rechargeView = LayoutInflater.from(UtilitiesPayments.this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperatorImage = (ImageView) rechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) rechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView) rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) rechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> data = list.get(i);
            rechargeId = data.get("recharge_id");
            operatorId = data.get("operator_id");
            operatorImage = data.get("operator_image");
            number = data.get("number");
            rechargeAmount = data.get("amount");
            rechargeDate = data.get("date");
            status = data.get("status");

            AppUtils.loadBannerImage(UtilitiesPayments.this, ivOperatorImage, operatorImage);
            tvNumber.setText(number);
            tvRechargeAmount.setText(rechargeAmount);
            tvRechargeDate.setText(rechargeDate);

            // Each known TransactionStatus gets its own colour and label. An unrecognised status
            // leaves the view's layout defaults.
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

            // Each row's listener holds that row's status and recharge ID. The loop variables are
            // overwritten on every pass, so they are passed in now.
            rechargeView.setOnClickListener(new UtilitiesPaymentsTransactionListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(rechargeView);

            recentRechargeLayout.addView(rechargeView);
        }
    }

    @Override
    public void onValue(String balance) {
        walletBalanceView.setText(balance);
    }
}
