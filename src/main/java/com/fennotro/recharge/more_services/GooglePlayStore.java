/*
 * Lets the user pick a Google Play operator, enter a 10-digit number and an amount, and passes
 * them to GooglePlayStoreConfirm, then reports the outcome when that screen returns. In onCreate
 * it requests the operator list; onResult parses the list into the shared operators field and
 * starts one OperatorIconLoader per entry, and each loader later swaps its entry for a copy that
 * holds the downloaded icon. The operator picker, the proceed step and the success dialog all read
 * that same operators list. onList redraws the recent-recharge panel, and onValue shows the wallet
 * balance. Request codes 9876, 7001 and 7002 decide which branch of onActivityResult handles a
 * returning screen.
 */
package com.fennotro.recharge.more_services;

import android.annotation.SuppressLint;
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
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recharge.listeners.GooglePlayStoreDismissListener;
import app.recharge.listeners.GooglePlayStoreTransactionListener;

public class GooglePlayStore extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener {

    public static final int NO_REQUEST_CODE = 0;
    public EditText operatorField, amountField, mobileNumberField;
    public TextView walletBalanceText, operatorIdText;
    public Button proceedButton;
    /**
     * Created empty in the constructor, so the picker can be opened before the operator request
     * returns. onResult replaces it with a new list, and each icon loader then replaces its own
     * entry.
     */
    public ArrayList<Operator> operators;
    /**
     * Starts at NO_REQUEST_CODE (0) and is set to readyState (1) just before the operator request;
     * onResult ignores every callback unless the two are equal.
     */
    public Integer loadState = NO_REQUEST_CODE;
    public final Integer readyState = 1;
    public LinearLayout rechargeLayout;

    public GooglePlayStore() {
        operators = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_store);

        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorField = (EditText) findViewById(R.id.txtOperator);
        mobileNumberField = (EditText) findViewById(R.id.txtMobileNumber);
        amountField = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdText = (TextView) findViewById(R.id.txtOperatorID);
        rechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        Boolean isProgressShow = true;
        HashMap<String, String> request = new HashMap<>();
        // This must be set before send(), or onResult would discard the operator response.
        loadState = readyState;
        new ApiRequestTask(this,this, ApiUrls.GOOGLE_PLAY_OPERATORS,request,this,isProgressShow).send();

        // Change Operator
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 9876 sends the picked operator ID and name back through
                // onActivityResult into operatorIdText and operatorField.
                Intent intent = new Intent(GooglePlayStore.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Google Play");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);

        Integer serviceID = 18;
        Integer flag = 1;
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("service_type", AppUtils.encrypt(String.valueOf(serviceID)));
        new OperatorListTask(this, this, this, parameters,flag).execute();

        operatorIdText.addTextChangedListener(new TextWatcher() {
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

    @Override
    public void onResume() {
        super.onResume();
        // onValue writes to this view, so it has to be assigned before any balance arrives; the
        // request below is sent only after this lookup.
        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);

        // Because this is sent on every resume rather than once in onCreate, whatever it delivers
        // to this activity's callbacks is refreshed each time the screen returns to view.
        new RequestHandler(this, this, this, false, 6).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: an operator must be chosen (ID
     * not empty and not "0"), then a number must be present, be exactly 10 characters after
     * trimming and pass isValidMobile, and then the amount must be above zero. Only the first
     * field that fails gets an error and focus.
     */
    public void onProceedClick(View view) {

        Boolean isValid = true;
        Double amount = 0.00;
        if (!FormFields.trimmedTextEquals(operatorIdText, "") && !FormFields.trimmedTextEquals(operatorIdText, "0")) {
            try {
                // Unparseable or empty text such as "12a" falls back to 0.00, so it fails the
                // amount check below instead of throwing.
                amount = Double.parseDouble(amountField.getText().toString().trim());
            } catch (Exception ex) {
                amount = 0.00;
            }
            if (FormFields.trimmedTextEquals(mobileNumberField, "")) {
                isValid = false;
                mobileNumberField.setError(getResources().getString(R.string.please_enter_whatsapp_number));
                mobileNumberField.requestFocus();
            } else if (FormFields.trimmedLength(mobileNumberField) != 10 || !FormFields.isValidMobile(mobileNumberField)) {
                isValid = false;
                mobileNumberField.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
                mobileNumberField.requestFocus();
            } else if (amount.compareTo(0.00) <= 0) {
                isValid = false;
                amountField.setError(getResources().getString(R.string.please_enter_coupon_amount));
                amountField.requestFocus();
            }
        } else {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        }
        if (isValid) {
            Intent intent = new Intent(GooglePlayStore.this, GooglePlayStoreConfirm.class);
            // Values are trimmed before they are passed on. Operator carries the display name and
            // OperatorID the ID that the confirm screen sends to the server.
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(mobileNumberField, intent, "Number");
            FormFields.putTrimmedExtra(amountField, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdText, intent, "OperatorID");

            // Entries in operators keep a null bitmap until their icon loader finishes, so the
            // icon sent here can be empty if the user proceeds quickly.
            Bitmap bitmap = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(bitmap));
            // Request code 7001 makes onActivityResult read the confirm screen's Response extra.
            startActivityForResult(intent, 7001);
        }
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(GooglePlayStore.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * This does the same as the operator field's click listener, request code 9876 included, so
     * both entry points feed the same result branch.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(GooglePlayStore.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Google Play");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onValue(String walletBalance) {
        // This requires onResume to have run first, because walletBalanceText is assigned only
        // there.
        walletBalanceText.setText(walletBalance);
    }

    /**
     * Downloads one operator's icon off the main thread and then, on the main thread, stores it in
     * the matching operators entry. It is executed with a single-element Operator array.
     */
    public final class OperatorIconLoader extends AsyncTask {

        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            // Only the first element is used. The operator is kept in a field so onPostExecute can
            // rebuild it.
            operator = ((Operator[]) objects)[0];
            Bitmap bitmap = null;

            // An empty image name skips the download, and any network or decode exception is
            // printed; in both cases the result is a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();

                // try-with-resources closes the stream even when decoding throws.
                try (InputStream stream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    bitmap = BitmapFactory.decodeStream(stream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Object result) {

            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // The entry is replaced rather than changed: a new Operator is built with the same ID,
            // name and image name plus the downloaded bitmap.
            Operator newOperatorData = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            // The position is looked up when the download completes, not when it starts, because
            // loaders finish in any order.
            int i = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(i, newOperatorData);

            String operatorID = operator.getOperator_id();

            if (operatorID.equals(operatorIdText.getText().toString().trim())) {

            }
        }
    }

    @Override
    public void onResult(String result, boolean status) {
        if (!status) {
            if (loadState.compareTo(readyState) == 0) {
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated response does not
                        // duplicate operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");
                            Operator operator = new Operator(operatorID, operatorName, imageName, null);
                            operators.add(operator);
                            OperatorIconLoader operatorIconLoader = new OperatorIconLoader();
                            operatorIconLoader.execute(new Operator[]{operator});
                        }

                        // Prefill happens only after the operators are loaded, and only when all
                        // four extras are present, for example when this screen is started again
                        // with a previous Number, Operator, Amount and OperatorID.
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

        if (requestCode == 9876) {
            if (resultCode == RESULT_OK && data != null) {
                String operatorID = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");
                operatorIdText.setText(operatorID);
                operatorField.setText(operatorName);
            }
        } else if (requestCode == 7001) {
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");

                // resultCode15 is the only success branch, and
                // GooglePlayStoreConfirm.submitRecharge always returns it. Codes not listed below
                // produce no message.
                if (response.equals(ResultCodes.resultCode15.toString())) {
                    String message = getResources().getString(R.string.recharge_request_submitted);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GooglePlayStore.this);
                    alertDialogBuilder.setCancelable(false);

                    @SuppressLint("InflateParams") View pDialog_items = LayoutInflater.from(GooglePlayStore.this).inflate(R.layout.dialog_view, null);

                    TextView pDialog_title = (TextView) pDialog_items.findViewById(R.id.tvTitle);

                    ImageView pDialog_operatorImage = (ImageView) pDialog_items.findViewById(R.id.ivOperator);
                    TextView pDialog_number = (TextView) pDialog_items.findViewById(R.id.tvNumber);
                    TextView pDialog_circle = (TextView) pDialog_items.findViewById(R.id.tvOperatorCircle);
                    TextView pDialog_amount = (TextView) pDialog_items.findViewById(R.id.tvAmount);
                    Button pDialog_okButton = (Button) pDialog_items.findViewById(R.id.btnOk);

                    pDialog_title.setText(message);

                    // The dialog takes the number, operator and amount from this screen's fields,
                    // which still hold what was submitted, and takes the icon from operators.
                    Bitmap bitmap = AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators);
                    pDialog_operatorImage.setImageBitmap(bitmap);
                    pDialog_number.setText(mobileNumberField.getText().toString().trim());
                    pDialog_circle.setText(operatorField.getText().toString().trim());
                    pDialog_amount.setText(getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim());

                    alertDialogBuilder.setView(pDialog_items);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // A transparent window background lets the inflated layout draw its own shape
                    // instead of the default dialog frame.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();
                    pDialog_okButton.setOnClickListener(new GooglePlayStoreDismissListener(this, alertDialog));

                    ViewUtils.applyClickEffect(pDialog_okButton);
                } else if (response.equals(ResultCodes.resultCode07.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
                } else if (response.equals(ResultCodes.resultCode08.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
                } else if (response.equals(ResultCodes.resultCode09.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                } else if (response.equals(ResultCodes.resultCode10.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
                } else if (response.equals(ResultCodes.resultCode11.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
                } else if (response.equals(ResultCodes.resultCode12.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (response.equals(ResultCodes.resultCode13.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.system_down));
                } else if (response.equals(ResultCodes.resultCode14.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.service_down));
                } else if (response.equals(ResultCodes.resultCode01.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
                }
            }
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK && data != null) {
                String response = data.getStringExtra("Response");
                AppUtils.showRechargeStatus(response, this, this);
            }
        }
    }

    /**
     * Rebuilds the panel on each call: the old rows are removed first so that repeated lists do
     * not stack up. A divider goes before every row except the first, so three rows give row,
     * divider, row, divider, row.
     */
    @Override
    public void onList(ArrayList<HashMap<String, String>> result) {
        rechargeLayout.removeAllViews();
        for (int i = 0; i < result.size(); i++) {
            if (i > 0) {
                @SuppressLint("InflateParams") View divider = LayoutInflater.from(GooglePlayStore.this).inflate(R.layout.divider, null);
                rechargeLayout.addView(divider);
            }

            @SuppressLint("InflateParams") View view = LayoutInflater.from(GooglePlayStore.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = (ImageView) view.findViewById(R.id.ivOperator);
            TextView number = (TextView) view.findViewById(R.id.tvNumber);
            TextView amount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            TextView date = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView status = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = result.get(i);
            String rechargeID = hashMap.get("recharge_id");
            String operatorID = hashMap.get("operator_id");
            AppUtils.loadBannerImage(GooglePlayStore.this, operatorImage, hashMap.get("operator_image"));
            number.setText(hashMap.get("number"));
            amount.setText(hashMap.get("amount"));
            date.setText(hashMap.get("date"));

            String transactionStatus = hashMap.get("status");

            // The status is matched against the toString() of each TransactionStatus value; a
            // status that matches none leaves the row's default text and colour.
            if (transactionStatus.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (transactionStatus.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (transactionStatus.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (transactionStatus.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (transactionStatus.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // Each row's listener receives the status and recharge ID of that row.
            view.setOnClickListener(new GooglePlayStoreTransactionListener(this, transactionStatus, rechargeID));

            ViewUtils.applyClickEffect(view);
            rechargeLayout.addView(view);
        }
    }
}
