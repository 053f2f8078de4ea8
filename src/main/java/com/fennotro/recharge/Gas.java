/*
 * Runs the gas bill payment screen. It loads the gas operator list, lets the user pick an operator
 * and enter a customer ID, then either fetches the bill first or opens the confirmation screen
 * directly. When the confirmation screen returns, it reports the outcome. One response callback,
 * onResult, serves both server requests, and currentMode, set just before each request, decides
 * which branch parses the reply. The shared operators list is filled from the operator response
 * and then patched in place by background icon downloads. Recent transactions arrive through
 * onList and the wallet balance through onValue, which is re-requested on every onResume.
 */
package com.fennotro.recharge;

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

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.wallet.AddMoneyOptions;

import tasks.OperatorListTask;

import app.core.RequestHandler;
import app.paymentmenu.GasFinishClickListener;
import app.paymentmenu.TransactionOpenListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gas extends AppCompatActivity implements ResponseListener, ListResultListener, ValueCallback {

    // Tells onResult which request the shared response callback belongs to
    public final Integer loadOperatorsMode = 1;
    /**
     * Bill-fetch mode: onResult parses a bill reply and opens the confirmation screen.
     */
    public final Integer viewBillMode = 2;
    /**
     * Replaced wholesale on each operator load. Icon tasks then swap individual entries by
     * operator id, so entries hold a null bitmap until their download finishes.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Starts at 0, which matches neither mode, so a reply arriving before any request is sent is
     * ignored. Only the most recent request's mode is kept.
     */
    public Integer currentMode = 0;
    public EditText operatorInput, customerIdInput, amountInput;
    public Button proceedButton;
    public TextView operatorIdText, walletBalanceText;
    public LinearLayout rechargeLayout;

    @Override
    public void onResult(String result, boolean error) {
        if (!error) {
            if (currentMode.compareTo(loadOperatorsMode) == 0) {
                // A bare "1" instead of a JSON array means no package is assigned, so only a toast
                // is shown and the operators list is left as it was.
                if (result.equals("1")) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list keeps a repeated load from duplicating operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String image_name = object.getString("icon");
                            // The bitmap is null here; OperatorIconTask fills it in later.
                            Operator operator = new Operator(
                                    operator_id,
                                    operator_name,
                                    image_name,
                                    null
                            );
                            operators.add(operator);
                            // One download task is started per operator. Each completes
                            // independently and replaces its own entry by id.
                            new OperatorIconTask().execute(operator);
                        }
                        Intent intent = getIntent();
                        // The form is prefilled only when all four extras are present. If any one
                        // is missing, no field is touched. This runs after the list is built, so
                        // the prefilled operator id can be matched against loaded operators.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            customerIdInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        // A malformed element stops the loop, leaving operators holding only the
                        // entries parsed before it.
                        e.printStackTrace();
                    }
                }
            } else if (currentMode.compareTo(viewBillMode) == 0) {
                try {
                    // The intent is built from the current form values before the reply is parsed,
                    // but it is only launched when status is "1".
                    Intent intent = new Intent(Gas.this, GasBillConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("CustomerID", customerIdInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                    intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators)));
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    if (status.equals("1")) {
                        JSONObject jsonObject = object.getJSONObject("bill");
                        // The value is discarded, but the key is still required: if it is absent,
                        // getString throws and the catch below shows the retry toast.
                        jsonObject.getString("consumer_number");
                        String dueDate = jsonObject.getString("due_date");
                        String amount = jsonObject.getString("amount");
                        String name = jsonObject.getString("name");
                        String distributorName = "";
                        String lpgID = "";

                        // Distributor name and LPG id are optional in the bill, so each defaults
                        // to an empty string when missing.
                        if (jsonObject.has("DistributorName")) {
                            distributorName = jsonObject.getString("DistributorName");
                        }
                        if (jsonObject.has("Lpg_Id")) {
                            lpgID = jsonObject.getString("Lpg_Id");
                        }

                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", amount);
                        intent.putExtra("Name", name);
                        intent.putExtra("DistributorName", distributorName);
                        intent.putExtra("LpgID", lpgID);

                        // The whole bill object also travels as JSON text, so the confirmation
                        // screen can read fields beyond the named extras.
                        intent.putExtra("BillDetails", jsonObject.toString());

                        // Uses the same request code as onProceedClick, so both paths to the
                        // confirmation screen share one result handler.
                        startActivityForResult(intent, 7001);
                    } else {
                        AppUtils.showToast(Gas.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.try_after_sometime));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);
        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        customerIdInput = findViewById(R.id.txtCustomerID);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        rechargeLayout = findViewById(R.id.recent_recharge_layout);

        HashMap<String, String> params = new HashMap<>();
        // The mode must be set before sending, because the reply is routed by currentMode when it
        // arrives.
        currentMode = loadOperatorsMode;
        new ApiRequestTask(this, this, ApiUrls.GAS_OPERATORS_URL, params, this, true).send();

        operatorInput.setOnClickListener(view -> {
            Intent intent = new Intent(Gas.this, SelectOperator.class);
            intent.putExtra("ServiceType", "GAS");
            // Passes the list as it stands when clicked. If the operator load has not finished
            // yet, the picker receives an empty list.
            intent.putExtra("OperatorList", operators);
            startActivityForResult(intent, 9876);
        });
        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> serviceParams = new HashMap<>();
        // The service type is encrypted like the other request parameters before it is sent.
        serviceParams.put("service_type", AppUtils.encrypt(String.valueOf(7)));
        new OperatorListTask(this, Gas.this, this, serviceParams, 1).execute();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001 is the confirmation screen. Its Response string is matched against the ResultCodes
        // values; a code matching no branch produces no feedback.
        if (requestCode == 7001 && resultCode == RESULT_OK) {
            if (data != null) {
                String response = data.getStringExtra("Response");
                String amount = data.getStringExtra("Amount");
                if (response.equals(ResultCodes.resultCode06.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.service_not_active));
                } else if (response.equals(ResultCodes.resultCode15.toString())) {
                    // resultCode15 is the only outcome shown as a dialog rather than a toast. The
                    // dialog combines the returned Amount with the customer ID, operator name and
                    // icon still in the form.
                    String message = getResources().getString(R.string.bill_payment_request_submitted);
                    AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this);
                    // The dialog cannot be cancelled, so only the OK button, handled by
                    // GasFinishClickListener, dismisses it.
                    builder.setCancelable(false);
                    View view = LayoutInflater.from(Gas.this).inflate(R.layout.dialog_view, null);
                    TextView tvTitle = view.findViewById(R.id.tvTitle);
                    ImageView ivOperator = view.findViewById(R.id.ivOperator);
                    TextView tvNumber = view.findViewById(R.id.tvNumber);
                    TextView tvCircle = view.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    Button btnOk = view.findViewById(R.id.btnOk);
                    tvTitle.setText(message);
                    ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators));
                    tvNumber.setText(customerIdInput.getText().toString().trim());
                    tvCircle.setText(operatorInput.getText().toString().trim());
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
                    builder.setView(view);
                    AlertDialog alertDialog = builder.create();
                    // A transparent window background lets the inflated dialog_view layout provide
                    // the dialog's visible shape.
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();
                    btnOk.setOnClickListener(new GasFinishClickListener(Gas.this, alertDialog));
                    ViewUtils.applyClickEffect(btnOk);
                } else if (response.equals(ResultCodes.resultCode07.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.your_balance_is_low));
                } else if (response.equals(ResultCodes.resultCode08.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.please_enter_valid_amount));
                } else if (response.equals(ResultCodes.resultCode09.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.try_after_sometime));
                } else if (response.equals(ResultCodes.resultCode10.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.circle_not_active));
                } else if (response.equals(ResultCodes.resultCode11.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.operator_not_active));
                } else if (response.equals(ResultCodes.resultCode12.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.system_error_please_contact_admin));
                } else if (response.equals(ResultCodes.resultCode13.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.system_down));
                } else if (response.equals(ResultCodes.resultCode14.toString())) {
                    AppUtils.showToast(Gas.this, getResources().getString(R.string.service_down));
                }
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK) {
            if (data != null) {
                String operatorID = data.getStringExtra("OperatorID");
                String operatorName = data.getStringExtra("OperatorName");
                operatorIdText.setText(operatorID);
                operatorInput.setText(operatorName);
            }
        } else if (requestCode == 7002 && resultCode == RESULT_OK) {
            if (data != null) {
                String response = data.getStringExtra("Response");
                // Status display for 7002 is delegated entirely to AppUtils.showRechargeStatus.
                AppUtils.showRechargeStatus(response, Gas.this, Gas.this);
            }
        }
    }

    /**
     * Checks run in order and only the first failure is reported. An empty or "0" operator id
     * counts as no selection. The amount is not checked here.
     */
    public Boolean validateInputs() {
        Boolean isValidData = true;
        if (FormFields.trimmedTextEquals(operatorIdText, "") || FormFields.trimmedTextEquals(operatorIdText, "0")) {
            isValidData = false;
            AppUtils.showToast(Gas.this, getResources().getString(R.string.please_select_operator));
        } else if (FormFields.trimmedTextEquals(customerIdInput, "")) {
            isValidData = false;
            customerIdInput.setError(getResources().getString(R.string.please_enter_customer_id));
            customerIdInput.requestFocus();
        }
        return isValidData;
    }

    /**
     * Skips the bill fetch and sends the typed values straight to confirmation, so no bill extras
     * such as DueDate or BillDetails are included.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(Gas.this, GasBillConfirm.class);
            FormFields.putTrimmedExtra(operatorInput, intent, "Operator");
            FormFields.putTrimmedExtra(customerIdInput, intent, "CustomerID");
            FormFields.putTrimmedExtra(amountInput, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdText, intent, "OperatorID");
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdText.getText().toString(), operators)));
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * The customer ID is sent under the "mobile_number" key. Both values are encrypted before the
     * request goes out.
     */
    public void onViewBillClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> details = new HashMap<>();
            String URL = ApiUrls.FETCH_BILL_URL;
            FormFields.putEncryptedText(customerIdInput, details, "mobile_number");
            FormFields.putEncryptedText(operatorIdText, details, "operator_id");
            // The mode is switched before sending so the reply takes the bill branch in onResult.
            currentMode = viewBillMode;
            new ApiRequestTask(this, this, URL, details, this, true).send();
        }
    }

    @Override
    public void onList(ArrayList<HashMap<String, String>> listItems) {
        // The layout is cleared first, so each call fully replaces the shown rows instead of
        // appending to them.
        rechargeLayout.removeAllViews();
        for (int i = 0; i < listItems.size(); i++) {
            // A divider goes before every row except the first. For example, three items produce
            // row, divider, row, divider, row: five views.
            if (i > 0) {
                View divider = LayoutInflater.from(Gas.this).inflate(R.layout.divider, null);
                rechargeLayout.addView(divider);
            }
            View view = LayoutInflater.from(Gas.this).inflate(R.layout.recent_recharge_view, null);

            ImageView imgOperator = view.findViewById(R.id.ivOperator);
            TextView txtNumber = view.findViewById(R.id.tvNumber);
            TextView txtRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView txtDate = view.findViewById(R.id.tvRechargeDate);
            TextView txtStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> hm = listItems.get(i);

            String recharge_id = hm.get("recharge_id");
            String operator_id = hm.get("operator_id");
            String image = hm.get("operator_image");
            AppUtils.loadBannerImage(Gas.this, imgOperator, image);
            txtNumber.setText(hm.get("number"));
            txtRechargeAmount.setText(hm.get("amount"));
            txtDate.setText(hm.get("date"));
            String txtRechargeStatus = hm.get("status");
            // A status matching none of the five values keeps the layout's default text and color.
            if (txtRechargeStatus.equals(TransactionStatus.SUCCESS.toString())) {
                txtStatus.setTextColor(getResources().getColor(R.color.green));
                txtStatus.setText(R.string.success);
            } else if (txtRechargeStatus.equals(TransactionStatus.FAILED.toString())) {
                txtStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                txtStatus.setText(R.string.failed);
            } else if (txtRechargeStatus.equals(TransactionStatus.PENDING.toString())) {
                txtStatus.setTextColor(getResources().getColor(R.color.yellow));
                txtStatus.setText(R.string.pending);
            } else if (txtRechargeStatus.equals(TransactionStatus.REFUND.toString())) {
                txtStatus.setTextColor(getResources().getColor(R.color.blue));
                txtStatus.setText(R.string.refund);
            } else if (txtRechargeStatus.equals(TransactionStatus.REQUEST.toString())) {
                txtStatus.setTextColor(getResources().getColor(R.color.gray));
                txtStatus.setText(R.string.request);
            }

            // The click listener receives the raw status and recharge id, so opening a row does
            // not depend on the styled text.
            view.setOnClickListener(new TransactionOpenListener(Gas.this, txtRechargeStatus, recharge_id));
            ViewUtils.applyClickEffect(view);

            rechargeLayout.addView(view);
        }
    }

    @Override
    public void onValue(String value) {
        // walletBalanceText is looked up in onResume, before the balance request that leads here
        // is sent.
        walletBalanceText.setText(value);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes the screen through the normal back path before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads the icon for one operator in the background, then replaces that operator's entry
     * in the outer operators list on the main thread.
     */
    public class OperatorIconTask extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] operators) {
            // Only the first parameter is used; it is also stored so onPostExecute knows which
            // entry to update.
            Operator op = (Operator) operators[0];
            this.operator = op;
            // An empty image name skips the network entirely and yields a null bitmap.
            if (!op.getImage_name().equals("")) {
                String link = ApiUrls.IMAGE_BASE_URL + op.getImage_name();
                try {
                    java.net.URL url = new java.net.URL(link);
                    // try-with-resources closes the stream even when decoding fails. decodeStream
                    // returns null for data it cannot decode.
                    try (InputStream is = FirebasePerfUrlConnection.openStream(url)) {
                        return BitmapFactory.decodeStream(is);
                    }
                } catch (Exception e) {
                    // Any network or URL failure falls through to the null result, leaving the
                    // operator without an icon.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bmp = (Bitmap) o;
            super.onPostExecute(bmp);

            // A new Operator carrying the bitmap replaces the old entry instead of changing it in
            // place.
            Operator updatedOperator = new Operator(operator.getOperator_id(),
                    operator.getOperator_name(),
                    operator.getImage_name(),
                    bmp);

            // The entry is located by operator id, not by its original position, because the list
            // may have been rebuilt since the task started.
            int pos = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(pos, updatedOperator);

            if (updatedOperator.getOperator_id().equals(operatorIdText.getText().toString().trim())) {

            }
        }
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Gas.this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        // Opens the same picker, with the same request code, as a tap on the operator field.
        Intent intent = new Intent(Gas.this, SelectOperator.class);
        intent.putExtra("ServiceType", "GAS");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is bound here rather than in onCreate, and it must be bound before the request
        // below, because onValue writes the balance into it.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new RequestHandler(Gas.this, Gas.this, this, false, 6).sendRequest();
    }
}
