/*
 * Runs the DTH recharge screen. The user picks an operator, enters a customer number and an
 * amount, and can look up customer details, detect the operator, run a heavy refresh or browse
 * plans before handing off to DTHCustomerInfo. Several JSON API calls share one callback,
 * onResult(String, boolean), which decides how to parse a reply from requestState; each sender
 * sets that field just before sending. The operator-list reply fills operators, starts one
 * OperatorIconLoader per entry and then sends the operator-check request. Child screens report
 * back through onActivityResult under request codes 9876, 3001 and 6489, and every change to the
 * operator ID field redraws the icon and accent colours through refreshOperatorIcon.
 */
package com.fennotro.recharge.adisrecharge;

import com.fennotro.data.IgnoreResultListener;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResultListener2;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.paymentmenu.DialogDismissListener;
import app.paymentmenu.DialogDismissClickListener;
import app.recharge.ui.OfferImageListener;
import app.recharge.ui.OperatorImageCallback;
import app.recharge.ui.TransactionHistoryClickListener;
import app.paymentmenu.DthFinishClickListener;

import tasks.OperatorListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.palette.graphics.Palette;

import androidx.core.app.ActivityCompat;

import app.core.RequestHandler;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Task;

/**
 * onResult(String, boolean) receives API replies, onResult(String) the customer-care number,
 * onList the recent-recharge rows and onValue the wallet balance.
 */
public class AdisDTHActivity extends AppCompatActivity implements ListResultListener, ValueCallback, ResponseListener, ResultListener2 {

    public EditText customerNumberField, amountField, operatorNameField;
    public TextView proceedButton, operatorIdField, walletBalanceView, checkOperatorButton, customerNameView;
    public LinearLayout recentRechargeLayout, billLayout;
    public RoundRectView planDetailsView;
    public CarouselView carouselView;
    /**
     * Decides which branch of onResult parses the next reply. The comparisons use compareTo, so
     * only the numeric value matters, not Integer identity.
     */
    public Integer requestState = 0;
    /**
     * One code per request kind, 1 to 6, and each has its own branch in onResult. A reply is read
     * according to the code set last, so every sender must assign requestState immediately before
     * calling send.
     */
    public final Integer requestOperators = 1, requestCustomerDetails = 2, requestCommission = 3, requestPlanDetails = 4, requestBillFetch = 5, requestOperatorCheck = 6;
    /**
     * Replaced with a new list when the operator reply arrives. Its entries are later swapped in
     * place, matched by operator id, as OperatorIconLoader finishes each icon download.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public View firstDivider, secondDivider;
    /**
     * Stays empty until onResult(String) stores a number. onCreateOptionsMenu hides the
     * customer-care item while this is empty or the literal text "null".
     */
    public String customerCareNumber = "";

    public static final int INITIAL_INDEX = 0;

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestState.compareTo(requestOperators) == 0) {
                // A reply of exactly "1" means no package is assigned. The operator list is then
                // left as it was, but the operator check below is still sent.
                if (result.equals("1")) {
                    AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list, so a repeated reply does not add duplicate operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");

                            // The bitmap slot starts as null. The loader started below fills it
                            // later by replacing this entry.
                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);

                            // Each operator gets its own AsyncTask, so icons arrive independently
                            // and in any order.
                            OperatorIconLoader operatorIconLoader = new OperatorIconLoader();
                            operatorIconLoader.execute(new Operator[]{operator});
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = getIntent();
                    // The form is prefilled from extras only when all four of Number, Operator,
                    // Amount and OperatorID are present. The customer-number hint is then adjusted
                    // to the prefilled operator.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumberField.setText(intent.getStringExtra("Number"));
                        operatorNameField.setText(intent.getStringExtra("Operator"));
                        amountField.setText(intent.getStringExtra("Amount"));
                        operatorIdField.setText(intent.getStringExtra("OperatorID"));
                        updateCustomerNumberHint(operatorIdField.getText().toString().trim());
                    }
                }
                // This runs whether or not the list parsed, so the visibility of the
                // check-operator button is always decided after the operator reply.
                requestState = requestOperatorCheck;
                ApiRequestTask apiRequestTask = new ApiRequestTask(AdisDTHActivity.this, this, ApiUrls.OPERATOR_CHECKING, new HashMap<>(), this, Boolean.FALSE);
                apiRequestTask.send();
            } else if (requestState.compareTo(requestCustomerDetails) == 0) {
                // On resultCode15 a toast is shown and DTHCustomerInfo opens in details mode. On
                // resultCode16 only a toast is shown.
                if (result.equals(ResultCodes.resultCode15.toString())) {
                    AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.record_not_found));
                    openCustomerInfo(true);
                } else if (result.equals(ResultCodes.resultCode16.toString())) {
                    AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        // Cleared first so a repeated lookup replaces the earlier rows instead of
                        // appending to them.
                        billLayout.removeAllViews();

                        JSONObject jsonObject = new JSONObject(result);

                        String status = jsonObject.getString("status");
                        if (status.equals("true")) {

                            // Every key except "status" becomes one key/value row, in the order
                            // the JSONObject yields its keys.
                            Iterator iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next().toString();
                                if (!key.equals("status")) {
                                    String value = jsonObject.getString(key);

                                    String[] descriptionWords;
                                    // Converts the key to a title by splitting on underscores and
                                    // upper-casing the first letter of each word. For example,
                                    // "customer_name" becomes "Customer Name" and "balance"
                                    // becomes "Balance".
                                    if (key.contains("_")) {
                                        descriptionWords = key.split("_");
                                    } else {
                                        descriptionWords = new String[]{key};
                                    }

                                    StringBuilder stringBuilder = new StringBuilder();

                                    for (String w : descriptionWords) {
                                        if (stringBuilder.length() > 0) {
                                            stringBuilder.append(" ");
                                        }
                                        stringBuilder.append(w.substring(0, 1).toUpperCase()).append(w.substring(1));
                                    }

                                    key = stringBuilder.toString();

                                    LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);

                                    View view;
                                    // Values longer than 20 characters use the bill_details_view
                                    // layout, and shorter ones use bill_details_view_3.
                                    if (value.length() > 20) {
                                        view = inflater.inflate(R.layout.bill_details_view, null);
                                    } else {
                                        view = inflater.inflate(R.layout.bill_details_view_3, null);
                                    }

                                    TextView keyView = view.findViewById(R.id.tvKey);
                                    TextView valueView = view.findViewById(R.id.tvValue);

                                    // Matching is done on the title-cased key, lower-cased again,
                                    // so "plan_package" and "CustomerName" both get bold values.
                                    if (key.toLowerCase().contains("name") || key.toLowerCase().contains("package")) {
                                        valueView.setTypeface(Typeface.DEFAULT_BOLD);
                                    }

                                    keyView.setText(key);
                                    valueView.setText(value);
                                    billLayout.addView(view);

                                    // Only a key that is exactly "amount" in any case fills the
                                    // amount field. For example, "due_amount" becomes "Due Amount"
                                    // and does not match.
                                    if (key.equalsIgnoreCase("amount")) {
                                        amountField.setText(value);
                                    }
                                }
                            }

                            // The details card is shown only when status is the string "true". Any
                            // other status shows the reply's message as a toast.
                            planDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            AppUtils.showToast(AdisDTHActivity.this, jsonObject.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(requestCommission) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status"), message = jsonObject.getString("message");

                    // Commission is reported only when status is "1", as a dialog reading the
                    // commission label, the rupee string and the message. Otherwise the message is
                    // shown as a toast.
                    if (status.equals("1")) {
                        String resultMessage = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + message;

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(resultMessage).setPositiveButton(R.string.ok, new DialogDismissClickListener());
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        AppUtils.showToast(AdisDTHActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(requestPlanDetails) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String resultMessage = "", customerName = "";

                    AlertDialog.Builder builder = new AlertDialog.Builder(AdisDTHActivity.this);
                    View view = LayoutInflater.from(AdisDTHActivity.this).inflate(R.layout.heavy_refresh_dialog, null);

                    TextView descriptionView = view.findViewById(R.id.tvDescription);
                    ImageView operatorImage = view.findViewById(R.id.ivOperator), statusView = view.findViewById(R.id.ivStatus);
                    TextView operatorName = view.findViewById(R.id.tvOperator), customerNumber = view.findViewById(R.id.tvCustomerNumber), customerNameText = view.findViewById(R.id.tvCustomerName);
                    Button btnOk = view.findViewById(R.id.btnOk);

                    if (status.equals("1")) {
                        // A successful reply is read in one of three shapes, in this order: a
                        // "data" object with Message and CustomerName, then a top-level "message",
                        // then "desc" with "customerName".
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            resultMessage = data.getString("Message");
                            customerName = data.getString("CustomerName");
                        } else if (jsonObject.has("message")) {
                            resultMessage = jsonObject.getString("message");
                        } else {
                            resultMessage = jsonObject.getString("desc");
                            customerName = jsonObject.getString("customerName");
                        }

                        descriptionView.setText(resultMessage);
                        customerNameText.setText(customerName);
                        statusView.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        descriptionView.setText(jsonObject.getString("message"));
                        statusView.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }

                    customerNumber.setText(customerNumberField.getText().toString().trim());
                    operatorName.setText(operatorNameField.getText().toString().trim());

                    // The icon comes from the cached operators list, so it is only available once
                    // OperatorIconLoader has finished for that operator.
                    operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdField.getText().toString(), operators));

                    builder.setView(view);
                    // The dialog cannot be cancelled, so the OK button wired below is the only way
                    // to close it.
                    builder.setCancelable(false);
                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();

                    // The button is wired after show(); it lives in the inflated view, so it
                    // exists either way.
                    btnOk.setOnClickListener(new DialogDismissListener(alertDialog));
                    ViewUtils.applyTouchFeedback(btnOk);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(requestBillFetch) == 0) {
                try {
                    JSONObject object = new JSONObject(result);

                    if (object.getString("status").equals("1")) {
                        if (object.has("operator_id")) {
                            String operatorID = object.getString("operator_id");
                            if (!operatorID.equals("")) {
                                operatorIdField.setText(operatorID);
                                updateCustomerNumberHint(operatorID);
                                for (int i = 0; i < operators.size(); i++) {
                                    Operator operator = operators.get(i);
                                    if (operatorID.equals(operator.getOperator_id())) {
                                        operatorNameField.setText(operator.getOperator_name());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse error also hides customerNameView.
                    e.printStackTrace();
                    customerNameView.setVisibility(View.GONE);
                }
            } else if (requestState.compareTo(requestOperatorCheck) == 0) {
                try {
                    JSONObject object = new JSONObject(result);

                    // The check-operator button is visible only when dth_operator_checking is "1".
                    // Any other value hides it.
                    String operator_checking = object.getString("dth_operator_checking");
                    if (operator_checking.equals("1")) {
                        checkOperatorButton.setVisibility(View.VISIBLE);
                    } else {
                        checkOperatorButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs three checks in order and reports only the first failure: customer number present,
     * operator set to neither "" nor "0", then amount above zero. Passing true skips the amount
     * check, as the lookups do; the proceed button passes false.
     */
    public final Boolean validateInputs(Boolean isDTH) {
        Boolean flag = true;

        String number = FormFields.trimmedText(customerNumberField),
                amount = FormFields.trimmedText(amountField);
        Double amountValue;

        // Text that cannot be parsed counts as 0.0, so with isDTH false an amount such as "abc" or
        // "" fails the check.
        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception e) {
            amountValue = 0.0;
        }

        if (number.equals("")) {
            flag = false;
            // The error text is built from the current hint, so its wording follows
            // updateCustomerNumberHint.
            customerNumberField.setError(getResources().getString(R.string.customer_number_validation, customerNumberField.getHint().toString().trim()));
            customerNumberField.requestFocus();
        } else if (FormFields.trimmedTextEquals(operatorIdField, "") || FormFields.trimmedTextEquals(operatorIdField, "0")) {
            flag = false;
            AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.please_select_operator));
        } else if (!(isDTH || amountValue.compareTo(0.0) > 0)) {
            flag = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        }
        return flag;
    }

    /**
     * Passes the trimmed form values and the operator icon as bytes to DTHCustomerInfo. The
     * outcome comes back under request code 3001. openDetail is true after a record-not-found
     * reply and false from the proceed button.
     */
    public final void openCustomerInfo(Boolean openDetail) {
        Intent intent = new Intent(AdisDTHActivity.this, DTHCustomerInfo.class);
        FormFields.putTrimmedExtra(customerNumberField, intent, "CustomerNumber");
        FormFields.putTrimmedExtra(amountField, intent, "Amount");
        FormFields.putTrimmedExtra(operatorNameField, intent, "Operator");
        FormFields.putTrimmedExtra(operatorIdField, intent, "OperatorID");
        intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdField.getText().toString(), operators)));
        intent.putExtra("IsDetailsView", openDetail);
        startActivityForResult(intent, 3001);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3001) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");

                    // resultCode17 means the recharge was submitted: a confirmation dialog is
                    // shown and a notification sound is played. Codes 06 to 14 each map to a
                    // toast, and any other code shows nothing.
                    if (result.equals(ResultCodes.resultCode17.toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdisDTHActivity.this);
                        builder.setCancelable(false);
                        View view = LayoutInflater.from(AdisDTHActivity.this).inflate(R.layout.dialog_view, null);

                        TextView textSubmitted = view.findViewById(R.id.tvTitle);
                        ImageView operatorImage = view.findViewById(R.id.ivOperator);
                        // This amountField is the dialog's own TextView and shadows the activity's
                        // input field within this block.
                        TextView numberField = view.findViewById(R.id.tvNumber), operatorField = view.findViewById(R.id.tvOperatorCircle), amountField = view.findViewById(R.id.tvAmount);
                        Button ok = view.findViewById(R.id.btnOk);

                        String message = getResources().getString(R.string.recharge_request_submitted);

                        textSubmitted.setText(message);
                        operatorImage.setImageBitmap(AppUtils.getOperatorImage(operatorIdField.getText().toString(), operators));

                        numberField.setText(customerNumberField.getText().toString().trim());
                        operatorField.setText(operatorNameField.getText().toString().trim());
                        // Shows the amount returned by DTHCustomerInfo, not the amount typed on
                        // this screen.
                        amountField.setText(getResources().getString(R.string.rupee) + " " + amount);

                        builder.setView(view);
                        AlertDialog alertDialog = builder.create();
                        // Makes the window transparent so only the dialog_view layout's own shape
                        // is visible.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();

                        Uri soundUri = AppUtils.getNotificationSoundUri(AdisDTHActivity.this, "RECHARGE SUBMITTED");
                        Ringtone ringtone = RingtoneManager.getRingtone(AdisDTHActivity.this, soundUri);
                        ringtone.play();

                        // OK is handled by DthFinishClickListener, which receives both this
                        // activity and the dialog.
                        ok.setOnClickListener(new DthFinishClickListener(AdisDTHActivity.this, alertDialog));
                        ViewUtils.applyTouchFeedback(ok);
                    } else if (result.equals(ResultCodes.resultCode06.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.service_not_active));
                    } else if (result.equals(ResultCodes.resultCode07.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.your_balance_is_low));
                    } else if (result.equals(ResultCodes.resultCode08.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (result.equals(ResultCodes.resultCode09.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.try_after_sometime));
                    } else if (result.equals(ResultCodes.resultCode10.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.circle_not_active));
                    } else if (result.equals(ResultCodes.resultCode11.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.operator_not_active));
                    } else if (result.equals(ResultCodes.resultCode12.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (result.equals(ResultCodes.resultCode13.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.system_down));
                    } else if (result.equals(ResultCodes.resultCode14.toString())) {
                        AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            // Setting the ID fires the text watcher, so the operator icon and colours refresh as
            // well as the hint.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String oID = data.getStringExtra("OperatorID"), oName = data.getStringExtra("OperatorName");

                    operatorIdField.setText(oID);
                    operatorNameField.setText(oName);

                    updateCustomerNumberHint(oID);
                }
            }
        } else if (requestCode == 6489) {
            // The amount chosen on the plans screen replaces whatever was typed.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String amount = data.getStringExtra("Amount");

                    amountField.setText(amount);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthactivity);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumberField = findViewById(R.id.txtCustomerNumber);
        amountField = findViewById(R.id.txtAmount);
        operatorNameField = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdField = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        checkOperatorButton = findViewById(R.id.btnCheckOperator);
        customerNameView = findViewById(R.id.tvCustName);
        billLayout = findViewById(R.id.billLayout);
        carouselView = findViewById(R.id.carouselView);
        firstDivider = findViewById(R.id.view1);
        secondDivider = findViewById(R.id.view2);

        // The carousel and the check-operator button start hidden. The operator-check reply
        // decides whether the button is shown.
        carouselView.setVisibility(View.GONE);
        checkOperatorButton.setVisibility(View.GONE);

        HashMap<String, String> map = new HashMap<>();
        // Set before sending so onResult parses this reply as the operator list.
        requestState = requestOperators;
        ApiRequestTask apiRequestTask = new ApiRequestTask(AdisDTHActivity.this, this, ApiUrls.OPERATORS, map, this, Boolean.FALSE);
        apiRequestTask.send();

        planDetailsView.setVisibility(View.GONE);

        operatorNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdisDTHActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
                intent.putExtra("changeOperator", true);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyTouchFeedback(proceedButton, operatorNameField);
        // Starts a separate OperatorListTask with service_type 4 (encrypted) and tag 1, besides
        // the ApiRequestTask above.
        loadOperators();

        Intent intent = getIntent();
        // Prefills from OperatorName and OperatorID extras, plus CustomerNumber when present. The
        // watcher is not registered yet, so this setText does not refresh the icon.
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
            operatorNameField.setText(intent.getStringExtra("OperatorName"));
            String operatorID = intent.getStringExtra("OperatorID");
            operatorIdField.setText(operatorID);

            if (intent.hasExtra("CustomerNumber")) {
                customerNumberField.setText(intent.getStringExtra("CustomerNumber"));
            }
            updateCustomerNumberHint(operatorID);
        }

        walletBalanceView = findViewById(R.id.tvWalletBalance);

        TextView btnCustomerInfo = findViewById(R.id.btnCustomerInfo);
        btnCustomerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A customer-details lookup needs a number and an operator but no amount. The
                // number, operator ID and service type 4 are all sent encrypted.
                if (validateInputs(true)) {
                    HashMap<String, String> map = new HashMap<>();
                    FormFields.putEncryptedText(customerNumberField, map, "number");
                    map.put("operator_id", AppUtils.encrypt(operatorIdField.getText().toString().trim()));
                    map.put("service_type", AppUtils.encrypt(String.valueOf(4)));

                    requestState = requestCustomerDetails;
                    ApiRequestTask apiRequestTask = new ApiRequestTask(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.CUSTOMER_DETAILS, map, AdisDTHActivity.this, Boolean.TRUE);
                    apiRequestTask.send();
                }
            }
        });

        TextView btnPlan = findViewById(R.id.btnPlan);
        // Opens the options dialog with heavy-refresh and customer-care buttons.
        btnPlan.setOnClickListener(new DthOptionsClickListener(AdisDTHActivity.this));

        TextView btnDTHPlan = findViewById(R.id.btnDTHPlan);
        // Asks for a zone and then opens the plans list for the selected operator.
        btnDTHPlan.setOnClickListener(new ZoneDialogClickListener(AdisDTHActivity.this));

        TextView btnPlanSheet = findViewById(R.id.btnPlanSheet);
        btnPlanSheet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same "no operator" rule as validateInputs: an empty ID or "0".
                if (FormFields.trimmedTextEquals(operatorIdField, "") || FormFields.trimmedTextEquals(operatorIdField, "0")) {
                    AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.please_select_operator));
                } else {
                    Intent intent = new Intent(AdisDTHActivity.this, DTHPlanImage.class);
                    intent.putExtra("OperatorID", operatorIdField.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });

        ViewUtils.applyTouchFeedback(btnCustomerInfo, btnPlan, btnDTHPlan, btnPlanSheet);

        checkOperatorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The operator check sends only the encrypted number. Its reply is handled by the
                // requestBillFetch branch of onResult.
                if (validateInputs(true)) {
                    HashMap<String, String> map = new HashMap<>();
                    FormFields.putEncryptedText(customerNumberField, map, "number");

                    requestState = requestBillFetch;
                    ApiRequestTask apiRequestTask = new ApiRequestTask(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.CHECK_OPERATOR, map, AdisDTHActivity.this, Boolean.TRUE);
                    apiRequestTask.send();
                }
            }
        });

        // Reads a JSON array from remote config and takes the "path" of the first entry whose
        // service_id is "4". It then lists that folder in Firebase Storage and delivers the result
        // to OfferImageListener on the main thread. A parse error or an empty path skips offer
        // images, and a listing failure is ignored.
        try {
            String url = "";

            String offerImages = FirebaseRemoteConfig.getInstance().getValue("offer_images_path").asString();

            JSONArray jsonArray = new JSONArray(offerImages);

            for (int i = INITIAL_INDEX; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("service_id").equals(String.valueOf(4))) {
                    url = jsonObject.getString("path");
                    break;
                }
            }

            if (!url.equals("")) {
                try {
                    Task task = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child(url).listAll();

                    OfferImageListener offerImageListener = new OfferImageListener(AdisDTHActivity.this);
                    task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, offerImageListener);
                    task.addOnFailureListener(new IgnoreResultListener());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every later edit of the operator ID, from a picker result or a detected operator,
        // redraws the icon and accent colours.
        operatorIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                refreshOperatorIcon(AdisDTHActivity.this);
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(AdisDTHActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                String[] request = {Manifest.permission.CALL_PHONE};
                ActivityCompat.requestPermissions(AdisDTHActivity.this, request, 6479);
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            onAddMoneyClick(null);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 6479:
                // Calls only when the first grant result is PERMISSION_GRANTED. An empty result
                // array counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCustomerCare();
                } else {
                    AppUtils.showToast(AdisDTHActivity.this, getResources().getString(R.string.permission_denied));
                }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Sends a RequestHandler request, with flag FALSE and tag 6, each time the screen returns
        // to the foreground.
        RequestHandler requestHandler = new RequestHandler(AdisDTHActivity.this, AdisDTHActivity.this, this, Boolean.FALSE, 6);
        requestHandler.sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String customerCareNumber) {
        this.customerCareNumber = customerCareNumber;
        invalidateOptionsMenu();
    }

    @Override
    public final void onList(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(AdisDTHActivity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            View view = LayoutInflater.from(AdisDTHActivity.this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView numberField = view.findViewById(R.id.tvNumber), amountField = view.findViewById(R.id.tvRechargeAmount), dateField = view.findViewById(R.id.tvRechargeDate), statusField = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = list.get(i);

            String rechargeID = map.get("recharge_id"), operatorID = map.get("operator_id");

            AppUtils.loadBannerImage(this, operatorImage, map.get("operator_image"));

            numberField.setText(map.get("number"));
            amountField.setText(map.get("amount"));
            dateField.setText(map.get("date"));

            String status = map.get("status");
            // Five statuses get a colour and a label. Any other status leaves the status view as
            // the layout defines it.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusField.setTextColor(getResources().getColor(R.color.green));
                statusField.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusField.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusField.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusField.setTextColor(getResources().getColor(R.color.yellow));
                statusField.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusField.setTextColor(getResources().getColor(R.color.blue));
                statusField.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusField.setTextColor(getResources().getColor(R.color.gray));
                statusField.setText(R.string.request);
            }

            view.setOnClickListener(new TransactionHistoryClickListener(this, status, rechargeID));
            ViewUtils.applyTouchFeedback(view);

            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public final void onValue(String balance) {
        walletBalanceView.setText(balance);
    }

    /**
     * Also used by the add-money menu item, which passes a null view.
     */
    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(AdisDTHActivity.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Does the same as the operator field's click handler; the result returns under 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(AdisDTHActivity.this, SelectOperator.class);
        intent.putExtra("ServiceType", "DTH");
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    /**
     * Requests the operator list with service_type 4, encrypted.
     */
    public final void loadOperators() {
        HashMap<String, String> map = new HashMap<>();
        map.put("service_type", AppUtils.encrypt(String.valueOf(4)));

        OperatorListTask operatorListTask = new OperatorListTask(AdisDTHActivity.this, AdisDTHActivity.this, AdisDTHActivity.this, map, 1);
        operatorListTask.execute();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);

        final MenuItem addMoney = menu.findItem(R.id.miAddMoney);
        addMoney.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(addMoney);
            }
        });

        final MenuItem customerCare = menu.findItem(R.id.miCustomerCare);
        customerCare.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(customerCare);
            }
        });

        // Shown only when a real number has arrived; an empty value or the literal "null" hides
        // it.
        customerCare.setVisible(!(customerCareNumber.equals("") || customerCareNumber.equals("null")));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Dials customerCareNumber directly with ACTION_CALL, which needs CALL_PHONE. Any failure to
     * start the call is only printed.
     */
    public final void callCustomerCare() {
        try {
            Intent callCustomerCareIntent = new Intent(Intent.ACTION_CALL);
            callCustomerCareIntent.setData(Uri.parse("tel:" + customerCareNumber));
            startActivity(callCustomerCareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one operator's icon off the main thread from IMAGE_BASE_URL plus the operator's
     * image name. On completion it swaps a copy carrying the bitmap into operators and redraws the
     * icon if that operator is currently selected.
     */
    public final class OperatorIconLoader extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute, so one loader instance handles exactly
         * one operator.
         */
        public Operator operator;

        @Override
        public final Bitmap doInBackground(Object[] objects) {

            operator = ((Operator[]) objects)[0];
            Bitmap bitmap = null;

            // An empty image name skips the download and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String downloadURL = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(downloadURL);
                    // The stream is closed by try-with-resources. Network or decode problems leave
                    // the bitmap null.
                    try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);

            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);

            // The entry is replaced, not mutated, at the index found by operator id.
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), newOperator);

            // Redraws only if this operator is the current selection, compared against the trimmed
            // ID field.
            if (newOperator.getOperator_id().equals(operatorIdField.getText().toString().trim())) {
                refreshOperatorIcon(AdisDTHActivity.this);
            }
        }
    }

    /**
     * Unless the ID is "0", sends a RequestHandler request with the current operator ID and tag 5.
     * It then draws the cached icon and starts an asynchronous Palette pass that reports to
     * OperatorImageCallback. An empty ID still sends the request.
     */
    public static void refreshOperatorIcon(AdisDTHActivity activity) {
        if (!(FormFields.trimmedTextEquals(activity.operatorIdField, "0"))) {
            RequestHandler requestHandler = new RequestHandler(activity, activity, activity, FormFields.trimmedText(activity.operatorIdField), 5);
            requestHandler.sendRequest();
        }

        String operatorID = FormFields.trimmedText(activity.operatorIdField);
        ImageView operatorIcon = activity.findViewById(R.id.ivOperator);
        if (!operatorID.equals("0")) {
            for (int i = 0; i < activity.operators.size(); i++) {
                Operator operator = activity.operators.get(i);

                if (operator.getOperator_id().equals(operatorID)) {
                    Bitmap image = operator.getOperator_image();
                    if (image != null) {
                        operatorIcon.setImageBitmap(image);

                        Palette.Builder builder1 = new Palette.Builder(image);
                        builder1.generate(new OperatorImageCallback(activity));
                    } else {
                        operatorIcon.setImageResource(R.drawable.background_7);
                        int color = ContextCompat.getColor(activity, R.color.color_1);
                        activity.proceedButton.setBackgroundColor(color);
                        activity.firstDivider.setBackgroundColor(color);
                        activity.secondDivider.setBackgroundColor(color);
                    }
                    // An ID that matches no operator leaves the icon unchanged.
                    break;
                }
            }
        } else {
            operatorIcon.setImageResource(R.drawable.background_7);
        }
    }

    /**
     * Requires an amount above zero, unlike the lookup buttons, before handing off to
     * DTHCustomerInfo.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    /**
     * Chooses the customer-number hint by operator ID: 32, 33, 35 and 36 each get their own label,
     * and any other ID gets the generic one. validateInputs uses the hint in its error text.
     */
    public final void updateCustomerNumberHint(String operator_id) {
        switch (operator_id) {
            case "32":
                customerNumberField.setHint(R.string.vc_no);
                break;
            case "33":
                customerNumberField.setHint(R.string.subscriber_id);
                break;
            case "36":
                customerNumberField.setHint(R.string.smart_card_number);
                break;
            case "35":
                customerNumberField.setHint(R.string.customer_id_vc_no);
                break;
            default:
                customerNumberField.setHint(R.string.customer_number);
        }
    }
}
