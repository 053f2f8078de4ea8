/*
 * Runs the gift-voucher entry screen, where the user picks an operator and enters a WhatsApp
 * number and an amount. onCreate requests the operator list, and onResult parses it into
 * operators, starting one OperatorIconLoader per operator; each loader later swaps in a copy of
 * its operator that holds the downloaded bitmap. onCreate also starts an OperatorListTask, and the
 * rows passed to onList become recent-recharge entries. onResume requests the wallet balance,
 * which onValue writes into walletBalanceText. A valid form goes to GiftVouchersConfirm; its
 * outcome, and the operator picked in SelectOperator, come back through onActivityResult, matched
 * by request code.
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
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import app.core.RequestHandler;
import app.recharge.listeners.GiftVouchersDismissListener;
import app.recharge.listeners.GiftVouchersHistoryListener;
import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftVouchers extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener {

    public EditText operatorField, mobileNumberField, amountField;
    public Button proceedButton;
    /**
     * Shared by parsing, the icon loaders, the SelectOperator extras and icon lookup; onResult
     * replaces it as a whole, while the loaders replace single entries.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * onCreate sets this to STATE_READY before the operator request, and onResult parses a
     * response only while the two are equal.
     */
    public Integer loadState = 0;
    public final Integer STATE_READY = 1;
    /**
     * Holds the selected operator id; onProceedClick treats empty or "0" as no operator chosen.
     */
    public TextView operatorIdText;
    public LinearLayout recentRechargeLayout;
    public TextView walletBalanceText;

    public static final int DEFAULT_VALUE = 0b00000000000000000000000000000000;

    @Override
    public void onResult(String response, boolean isError) {
        // Errors are dropped silently here; only a success response is examined.
        if (!isError) {
            if (loadState.compareTo(STATE_READY) == 0) {
                // A body of exactly "1" is shown as the package-not-assigned message instead of
                // being parsed as JSON.
                if (response.equals("1")) {
                    String message = getResources().getString(R.string.package_not_assigned_please_contact_admin);
                    AppUtils.showToast(this, message);
                } else {
                    try {
                        // A fresh list keeps a repeated response from appending duplicate
                        // operators.
                        operators = new ArrayList<>();
                        JSONArray operatorArray = new JSONArray(response);
                        for(int i = 0; i < operatorArray.length(); i++){
                            JSONObject operatorObject = operatorArray.getJSONObject(i);

                            String operatorID = operatorObject.getString("operator_id");
                            String operatorName = operatorObject.getString("operator_name");
                            String operatorImage = operatorObject.getString("icon");
                            // The bitmap starts as null; the loader started below fills it in once
                            // the download finishes.
                            Operator operator = new Operator(operatorID, operatorName, operatorImage, null);
                            operators.add(operator);

                            // One AsyncTask per operator, so icons arrive independently and in any
                            // order.
                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }

                        // Prefilling runs after the operator list is rebuilt, and only when all
                        // four extras are present; a partial set leaves the form untouched.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            mobileNumberField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the request code onProceedClick uses to start GiftVouchersConfirm.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");

            // Each ResultCodes value has its own message; a response that matches none of them
            // gives no feedback.
            if(response.equals(ResultCodes.resultCode06.toString())) {
                String message = getResources().getString(R.string.service_not_active);
                AppUtils.showToast(this, message);
            } else {
                // On submission the dialog repeats the values still in the form, since they are
                // not cleared when the confirm screen is started.
                if(response.equals(ResultCodes.requestSubmitted.toString())) {
                    String message = getResources().getString(R.string.recharge_request_submitted);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);

                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.dialog_view, null);

                    TextView title = dialogView.findViewById(R.id.tvTitle);
                    ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                    TextView number = dialogView.findViewById(R.id.tvNumber);
                    TextView operator = dialogView.findViewById(R.id.tvOperatorCircle);
                    TextView amount = dialogView.findViewById(R.id.tvAmount);
                    Button ok = dialogView.findViewById(R.id.btnOk);

                    title.setText(message);
                    // The icon is looked up in operators by the selected id, so it depends on what
                    // the loaders have stored so far.
                    operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
                    number.setText(mobileNumberField.getText().toString().trim());
                    operator.setText(operatorField.getText().toString().trim());
                    amount.setText(getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim());

                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    // A transparent window background lets the dialog layout's own shape and
                    // corners show.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // With setCancelable(false), back presses and outside taps don't close the
                    // dialog, which leaves the OK button's listener, given the dialog, to handle
                    // it.
                    ok.setOnClickListener(new GiftVouchersDismissListener(this, dialog));

                    ViewUtils.applyClickEffect(ok);
                } else if(response.equals(ResultCodes.resultCode07.toString())) {
                    String message = getResources().getString(R.string.your_balance_is_low);
                    AppUtils.showToast(this, message);
                } else if(response.equals(ResultCodes.resultCode08.toString())) {
                    String message = getResources().getString(R.string.please_enter_valid_amount);
                    AppUtils.showToast(this, message);
                } else if(response.equals(ResultCodes.resultCode09.toString())) {
                    String message = getResources().getString(R.string.try_after_sometime);
                    AppUtils.showToast(this, message);
                } else if(response.equals(ResultCodes.resultCode10.toString())) {
                    String message = getResources().getString(R.string.circle_not_active);
                    AppUtils.showToast(this, message);
                } else if(response.equals(ResultCodes.resultCode11.toString())) {
                    String message = getResources().getString(R.string.operator_not_active);
                    AppUtils.showToast(this, message);
                } else if(response.equals(ResultCodes.resultCode12.toString())) {
                    String message = getResources().getString(R.string.system_error_please_contact_admin);
                    AppUtils.showToast(this, message);
                } else if(response.equals(ResultCodes.resultCode13.toString())) {
                    String message = getResources().getString(R.string.system_down);
                    AppUtils.showToast(this, message);
                } else if(response.equals(ResultCodes.resultCode14.toString())) {
                    String message = getResources().getString(R.string.service_down);
                    AppUtils.showToast(this, message);
                }
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdText.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(response, this, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_vouchers);

        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorField = (EditText) findViewById(R.id.txtOperator);
        mobileNumberField = (EditText) findViewById(R.id.txtMobileNumber);
        amountField = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdText = (TextView) findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean check = true;
        HashMap<String, String> data = new HashMap<>();
        // This must be set before send so that onResult accepts the operator response.
        loadState = STATE_READY;
        // Sends an empty parameter map to the gift-voucher operator endpoint, with this activity
        // as the response listener.
        new ApiRequestTask(this, this, ApiUrls.GIFT_VOUCHER_OPERATORS, data, this, check).send();

        // Tapping the field opens the same picker as onChangeOperatorClick, passing the current
        // operator list.
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GiftVouchers.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Gift Vouchers");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);

        HashMap<String, String> params = new HashMap<>();
        // The service type is encrypted before it is placed in the request.
        params.put("service_type", AppUtils.encrypt(String.valueOf(21)));
        OperatorListTask operatorListTask = new OperatorListTask(this, this, this, params, 1);
        operatorListTask.execute();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * The checks run in order and only the first failure is reported, so fixing one field can
     * reveal the next error.
     */
    public void onProceedClick(View view) {
        Boolean isAllValid = false;

        Double amount;
        // Empty or non-numeric text becomes 0.0, so "abc" fails the positive-amount check below
        // just as "0" or "-5" would, while "0.5" passes.
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception ignored) {
            amount = 0.0;
        }

        if(FormFields.trimmedTextEquals(operatorIdText, "") || FormFields.trimmedTextEquals(operatorIdText, "0")) {
            int defaultValue = DefaultCode2.VALUE;
            String message = getResources().getString(R.string.please_select_operator);
            AppUtils.showToast(this, message);
        } else if (FormFields.trimmedTextEquals(mobileNumberField, "")) {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if(FormFields.trimmedLength(mobileNumberField) != 10 || !FormFields.isValidMobile(mobileNumberField)) {
            mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            mobileNumberField.requestFocus();
        } else if(amount.compareTo(0.0) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountField.requestFocus();
        } else {
            isAllValid = true;
        }

        if (isAllValid) {
            // Trimmed form values and the operator icon, as bytes, go to the confirm screen; its
            // result comes back under 7001.
            Intent intent = new Intent(GiftVouchers.this, GiftVouchersConfirm.class);
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(mobileNumberField, intent, "Number");
            FormFields.putTrimmedExtra(amountField, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdText, intent, "OperatorID");
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators)));
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Rebuilds the recent list from scratch each time, so repeated deliveries replace the rows
     * rather than adding to them.
     */
    @Override
    public void onList(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();

        for(int i = 0; i < list.size(); i++) {
            // A divider goes before every row except the first, so 3 rows give 2 dividers.
            if(i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View recentRechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = recentRechargeView.findViewById(R.id.ivOperator);
            TextView number = recentRechargeView.findViewById(R.id.tvNumber);
            TextView amount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView date = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView status = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = list.get(i);
            String rechargeID = recentRecharge.get("recharge_id");
            String operatorID = recentRecharge.get("operator_id");
            AppUtils.loadBannerImage(this, operatorImage, recentRecharge.get("operator_image"));
            number.setText(recentRecharge.get("number"));
            amount.setText(recentRecharge.get("amount"));
            date.setText(recentRecharge.get("date"));
            String statusString = recentRecharge.get("status");

            // The status text is matched against TransactionStatus values; an unmatched status
            // leaves the status view as it was inflated.
            if(statusString.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if(statusString.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if(statusString.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if(statusString.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if(statusString.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // Each row's listener gets that row's status and recharge id.
            recentRechargeView.setOnClickListener(new GiftVouchersHistoryListener(this, statusString, rechargeID));

            ViewUtils.applyClickEffect(recentRechargeView);

            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    @Override
    public void onValue(String walletBalance) {
        // walletBalanceText is assigned in onResume, so a balance must not arrive before that
        // runs.
        walletBalanceText.setText(walletBalance);
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivity(intent);
    }

    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(GiftVouchers.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Gift Vouchers");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is looked up here rather than in onCreate; onValue depends on this assignment.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        // The balance request is sent on every resume, so the shown balance is fetched again
        // whenever the screen returns to the foreground.
        RequestHandler requestHandler2 = new RequestHandler(this, this, this, false, 6);
        requestHandler2.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Each instance handles one operator; currentOperator carries it from doInBackground to
     * onPostExecute on the main thread.
     */
    public final class OperatorIconLoader extends AsyncTask {

        public Operator currentOperator;

        @Override
        public Object doInBackground(Object[] objects) {
            currentOperator = ((Operator[]) objects)[0];

            // An empty image name skips the download and yields a null bitmap.
            if (!currentOperator.getImage_name().equals("")) {
                String imageURL = ApiUrls.OPERATOR_IMAGE_BASE + currentOperator.getImage_name();
                // The URL is ApiUrls.OPERATOR_IMAGE_BASE plus the image name, and
                // try-with-resources closes the stream; any exception results in null.
                try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(imageURL))) {
                    return BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;

            super.onPostExecute(bitmap);

            // The operator is rebuilt with the bitmap, which may be null, rather than changed in
            // place.
            Operator operator = new Operator(
                    currentOperator.getOperator_id(),
                    currentOperator.getOperator_name(),
                    currentOperator.getImage_name(),
                    bitmap
            );
            // The slot is found by operator id, not by position, in the current operators list,
            // which may have been rebuilt since this task started.
            operators.set(AppUtils.indexOfOperator(currentOperator.getOperator_id(), operators), operator);

            if(operator.getOperator_id().equals(operatorIdText.getText().toString().trim())) {
            }
        }
    }
}
