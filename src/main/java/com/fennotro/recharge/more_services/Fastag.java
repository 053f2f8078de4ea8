/*
 * Runs a recharge screen for a vehicle tag: it loads the list of operators, lets the user pick one
 * and enter a vehicle registration number and amount, then either opens FastagConfirm directly or
 * first fetches the account's details from the server. The `mode` field is the shared state that
 * tells onResult which request a reply belongs to: MODE_PROCEED for the operator list requested in
 * onCreate, MODE_VIEW_INFO for the lookup sent by onViewInfoClick. operatorList is rebuilt from
 * the operator reply, and one OperatorImageTask per operator later replaces its entry with a copy
 * that carries the downloaded bitmap. Results from started screens come back through
 * onActivityResult, sorted by request code.
 */
package com.fennotro.recharge.more_services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import app.recharge.listeners.FastagDismissListener;
import app.recharge.listeners.FastagHistoryListener;
import app.core.RequestHandler;
import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request tasks are handed this activity as their listener, so their replies come back through
 * its onResult, onList and onValue callbacks.
 */
public class Fastag extends AppCompatActivity implements ResponseListener, ListResultListener, ValueCallback {

    public static final int DEFAULT_VALUE;

    public TextView walletBalanceView;
    public EditText operatorField, amountField, vehicleNumberField;
    public Button proceedButton;
    public TextView operatorIdField;
    public LinearLayout recentRechargeLayout;

    /**
     * Starts empty and is replaced wholesale on each operator reply, so any code that reads it
     * before that reply sees no operators.
     */
    public ArrayList<Operator> operatorList = new ArrayList<>();
    /**
     * Starts at 0, which matches neither mode constant, so onResult does nothing with a reply
     * until a mode has been set.
     */
    public Integer mode = 0;
    /**
     * Request code for the operator picker. The confirmation screen uses the literal 7001 and the
     * status screen 7002, and onActivityResult tells the three apart by these values.
     */
    private final int REQUEST_SELECT_OPERATOR = 9876;
    public final Integer MODE_PROCEED = 1;
    public final Integer MODE_VIEW_INFO = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        vehicleNumberField = findViewById(R.id.txtVehicleRegistrationNumber);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdField = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean isOffersDisabled = Boolean.TRUE;
        HashMap<String, String> params = new HashMap<>();
        // Set before the request is sent so that its reply is parsed as the operator list and not
        // as account info.
        mode = MODE_PROCEED;
        new ApiRequestTask(this, this, ApiUrls.FASTAG_OPERATOR_URL, params, this, isOffersDisabled).send();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(Fastag.this, SelectOperator.class);
                intent.putExtra("ServiceType", "FasTag");
                // The list is sent as it stands at the moment of the click, so a tap before the
                // operator reply arrives opens the picker with no entries.
                intent.putExtra("OperatorList", operatorList);
                startActivityForResult(intent, REQUEST_SELECT_OPERATOR);
            }
        });

        ViewUtils.setupView(proceedButton, operatorField);

        HashMap<String, String> params2 = new HashMap<>();
        params2.put("service_type", AppUtils.encrypt(String.valueOf(19)));
        // Passes this activity three times as its callbacks, so its results are delivered to this
        // class's own listener methods.
        new OperatorListTask(this, this, this, params2, 1).execute();

        operatorIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Checks the operator first and stops there if none is chosen, so at most one problem is
     * reported per call. An operator ID that is blank or "0" counts as unselected and gets a
     * toast. Only after that is the vehicle number checked, and a blank one puts an error and
     * focus on its field. The amount is not checked here.
     */
    public final Boolean validateInputs() {
        Boolean result = true;
        if (FormFields.trimmedTextEquals(operatorIdField, "") || FormFields.trimmedTextEquals(operatorIdField, "0")) {
            result = Boolean.FALSE;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else {
            if (FormFields.trimmedTextEquals(vehicleNumberField, "")) {
                result = Boolean.FALSE;
                vehicleNumberField.setError(getResources().getString(R.string.please_enter_vehicle_registration_number));
                vehicleNumberField.requestFocus();
            }
        }
        return result;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 7001 is the reply from FastagConfirm, started by both onProceedClick and the info
        // branch of onResult. REQUEST_SUBMITTED shows a summary dialog, each listed failure code
        // shows its own toast, and any other code shows nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            int v;

            if (response.equals(ResultCodes.REQUEST_SUBMITTED.toString())) {
                String msg = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);
                tvTitle.setText(msg);
                // The icon is looked up in operatorList by the operator ID currently in the form,
                // so it reflects whatever bitmap that entry holds right now.
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdField.getText().toString(), operatorList));
                tvNumber.setText(vehicleNumberField.getText().toString().trim());
                tvOperatorCircle.setText(operatorField.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // ColorDrawable(0) is fully transparent, so only the inflated layout's own
                // background shows around the dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();
                btnOk.setOnClickListener(new FastagDismissListener(this, dialog));
                ViewUtils.setupView(btnOk);
            } else if (response.equals(ResultCodes.SERVICE_NOT_ACTIVE.toString())) {
                v = R.string.service_not_active;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.BALANCE_LOW.toString())) {
                v = R.string.your_balance_is_low;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.INVALID_AMOUNT.toString())) {
                v = R.string.please_enter_valid_amount;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.TRY_LATER.toString())) {
                v = R.string.try_after_sometime;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.CIRCLE_NOT_ACTIVE.toString())) {
                v = R.string.circle_not_active;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.OPERATOR_NOT_ACTIVE.toString())) {
                v = R.string.operator_not_active;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.SYSTEM_ERROR.toString())) {
                v = R.string.system_error_please_contact_admin;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.SYSTEM_DOWN.toString())) {
                v = R.string.system_down;
                AppUtils.showToast(this, getResources().getString(v));
            } else if (response.equals(ResultCodes.SERVICE_DOWN.toString())) {
                v = R.string.service_down;
                AppUtils.showToast(this, getResources().getString(v));
            }

        } else if (requestCode == REQUEST_SELECT_OPERATOR && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            // The hidden ID field is what validateInputs and the requests read; the name only
            // fills the visible field.
            operatorIdField.setText(operatorId);
            operatorField.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // The status screen's response string is passed on so AppUtils can show the recharge
            // outcome.
            AppUtils.showRechargeStatus(response, this, this);
        }
    }

    public void onAddMoneyClick(View v) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Opens the same operator picker as a tap on the operator field, with the same request code,
     * so its result is handled by the same branch.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "FasTag");
        intent.putExtra("OperatorList", operatorList);
        startActivityForResult(intent, REQUEST_SELECT_OPERATOR);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Looked up here, before the request below, because onValue writes into this view and it
        // has to be set before the balance reply can arrive.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // Runs on every return to the screen, so the balance is fetched again after a visit to the
        // add-money or confirmation screens.
        new RequestHandler(this, this, this, Boolean.FALSE, 6).sendRequest();
    }

    @Override
    public final void onValue(String value) {
        walletBalanceView.setText(value);
    }

    @Override
    public final boolean onSupportNavigateUp(){
        // Up navigation behaves like the back button and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean flag) {
        // A reply with the flag set is ignored entirely in both modes.
        if (!flag) {
            if (mode.compareTo(MODE_PROCEED) == 0) {
                // A reply of exactly "1" is read as no service package assigned, not as a JSON
                // list.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list is made so a repeated reply replaces the operators instead
                        // of adding duplicates.
                        operatorList = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");

                            // Each Operator starts with a null bitmap. For example, a reply with
                            // three operators adds three entries and starts three image tasks,
                            // each of which later swaps its entry for one carrying the image.
                            Operator operator = new Operator(operatorId, operatorName, imageName, null);
                            operatorList.add(operator);

                            new OperatorImageTask().execute(new Operator[]{operator});
                        }

                        // Prefilling happens only when all four extras are present, and only after
                        // the list is built, so the prefilled operator ID can be found in
                        // operatorList when its icon is looked up.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            vehicleNumberField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
                            operatorIdField.setText(intent.getStringExtra("OperatorID"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    }
                }
            } else if (mode.compareTo(MODE_VIEW_INFO) == 0) {
                try {
                    // The intent is filled from the form before the reply is parsed, but it is
                    // only started when the reply reports success.
                    Intent intent = new Intent(Fastag.this, FastagConfirm.class);
                    intent.putExtra("Operator", operatorField.getText().toString().trim());
                    intent.putExtra("VehicleRegistrationNumber", vehicleNumberField.getText().toString().trim());
                    intent.putExtra("Amount", amountField.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdField.getText().toString().trim());
                    intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdField.getText().toString(), operatorList)));

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" means the lookup succeeded. Any other status shows the server's
                    // own message, and a missing key in the data object throws, which the catch
                    // below turns into a retry toast.
                    if (status.equals("1")) {
                        JSONObject object = jsonObject.getJSONObject("data");

                        String customerName = object.getString("CustomerName");
                        String billNumber = object.getString("BillNumber");
                        String billPeriod = object.getString("BillPeriod");
                        String billDate = object.getString("BillDate");
                        String billDueDate = object.getString("BillDueDate");
                        String billAmount = object.getString("BillAmount");
                        String maxRechargeAmount = object.getString("max_recharge_amount");
                        String tagStatus = object.getString("tag_status");
                        String vehicalModel = object.getString("vehical_model");

                        intent.putExtra("CustomerName", customerName);
                        intent.putExtra("BillNumber", billNumber);
                        intent.putExtra("BillPeriod", billPeriod);
                        intent.putExtra("BillDate", billDate);
                        intent.putExtra("BillDueDate", billDueDate);
                        intent.putExtra("BillAmount", billAmount);
                        intent.putExtra("max_recharge_amount", maxRechargeAmount);
                        intent.putExtra("tag_status", tagStatus);
                        intent.putExtra("vehical_model", vehicalModel);

                        // Uses the same 7001 code as onProceedClick, so the confirmation result is
                        // handled the same way whichever path opened it.
                        startActivityForResult(intent, 7001);

                    } else {
                        AppUtils.showToast(this, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                }
            }
        }
    }

    /**
     * Skips the account lookup and sends only what the user typed, so FastagConfirm gets none of
     * the bill fields that the info path adds and may get an empty amount.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(Fastag.this, FastagConfirm.class);
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(vehicleNumberField, intent, "VehicleRegistrationNumber");
            FormFields.putTrimmedExtra(amountField, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdField, intent, "OperatorID");
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdField.getText().toString(), operatorList)));

            startActivityForResult(intent, 7001);
        }
    }

    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            // Set before sending so the reply goes to the info branch of onResult. The mode is
            // left at MODE_VIEW_INFO afterwards.
            mode = MODE_VIEW_INFO;
            HashMap<String, String> params = new HashMap<>();
            FormFields.putEncryptedText(operatorIdField, params, "operator_id");
            params.put("number", AppUtils.encrypt(vehicleNumberField.getText().toString().trim()));
            params.put("other_value", AppUtils.encrypt(""));
            new ApiRequestTask(this, this, ApiUrls.FASTAG_INFO_URL, params, this, Boolean.TRUE).send();
        }
    }

    // Get Recent Recharge List
    @Override
    public final void onList(ArrayList<HashMap<String, String>> list) {
        // Clearing first means a repeated call replaces the rows instead of adding to them. A
        // divider goes before every row except the first, so three recharges give five child
        // views.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView number = view.findViewById(R.id.tvNumber);
            TextView rechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView status = view.findViewById(R.id.tvStatus);

            HashMap<String, String> temp = list.get(i);
            String rechargeId = temp.get("recharge_id");
            String operatorId = temp.get("operator_id");
            String operatorImageUrl = temp.get("operator_image");
            // The icon comes from the image URL in the history entry itself, not from
            // operatorList, so history rows do not wait for the operator images.
            AppUtils.loadBannerImage(this, operatorImage, operatorImageUrl);
            number.setText(temp.get("number"));
            rechargeAmount.setText(temp.get("amount"));
            rechargeDate.setText(temp.get("date"));
            String statusValue = temp.get("status");
            // Each known status gets its own colour and label. An unknown status leaves the label
            // as the layout defines it.
            if (statusValue.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusValue.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusValue.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusValue.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusValue.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // The row's listener is given the status and recharge ID, so a tap can act on that one
            // recharge.
            view.setOnClickListener(new FastagHistoryListener(this, statusValue, rechargeId));

            ViewUtils.setupView(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Downloads one operator's icon off the main thread and then stores it in operatorList on the
     * main thread. The `operator` field carries the input from doInBackground to onPostExecute, so
     * each instance handles exactly one operator.
     */
    public final class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];

            // An empty image name skips the network and gives a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();

                try {
                    // try-with-resources closes the stream even when decoding fails, and any
                    // failure, such as a bad URL or network error, is turned into a null bitmap.
                    try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                        return BitmapFactory.decodeStream(inputStream);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            // A new Operator is built with the bitmap instead of changing the old one, and it
            // keeps the same ID, name and image name.
            Operator temp = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);

            // The entry is found by ID in the current list, not by a stored position, because
            // operatorList may have been replaced since the task started.
            int index = AppUtils.indexOfOperator(operator.getOperator_id(), operatorList);
            operatorList.set(index, temp);

            String operatorId = temp.getOperator_id();
            if (operatorId.equals(operatorIdField.getText().toString().trim())) {

            }
        }
    }

    static {
        DEFAULT_VALUE = 0;
    }
}
