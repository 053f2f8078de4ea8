/*
 * Runs the broadband bill payment screen. It requests the broadband operator list, parses it in
 * onResult, and fetches each operator icon on a background task that swaps an image-bearing copy
 * into the shared operators list. The user picks an operator through SelectOperator and enters a
 * customer number and a 10-digit mobile number. The user then either goes straight to
 * BroadbandConfirm or first fetches bill details that are forwarded there. The mode field is set
 * before each ApiRequestTask send so onResult can tell the operator list reply from the bill
 * reply, and onActivityResult turns results from the confirm screen and the picker into toasts, a
 * dialog or filled fields.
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

import app.core.RequestHandler;
import app.recharge.listeners.BroadbandDismissListener;
import app.recharge.listeners.BroadbandHistoryListener;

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
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Broadband extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener {

    /**
     * operatorField shows the chosen operator's name and opens the picker when tapped; numberField
     * holds the customer id sent as number; mobileField is sent as other_value and must pass the
     * 10-digit check.
     */
    public EditText operatorField, numberField, amountField, mobileField;
    public Button proceedButton;
    /**
     * operatorIdView holds the chosen operator's id as text: the picker result and the intent
     * prefill write it, and validation, icon lookup and both request paths read it back.
     * walletBalanceView is assigned only in onResume.
     */
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout rechargeLayout;

    public final static int REQUEST_CODE_OPERATOR = 0;

    /**
     * Filled from the operator list reply with image-less entries that OperatorImageTask replaces
     * one by one; the same list is handed to SelectOperator and searched by
     * AppUtils.getOperatorImage.
     */
    public ArrayList<Operator> operators = new ArrayList<Operator>();

    // Tells onResult which request the response belongs to
    public Integer mode = 0;
    /**
     * These and mode are boxed Integer objects, so the code compares them by value with compareTo
     * rather than by identity.
     */
    public final Integer MODE_PROCEED = 1, MODE_VIEW_INFO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_broadband);

        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorField = (EditText) findViewById(R.id.txtOperator);
        numberField = (EditText) findViewById(R.id.txtBroadbandNumber);
        amountField = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdView = (TextView) findViewById(R.id.txtOperatorID);
        rechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);
        mobileField = (EditText) findViewById(R.id.txtMobileNumber);

        // The operator list request carries no parameters; its reply is parsed in the MODE_PROCEED
        // branch of onResult.
        HashMap<String, String> recentRechargeParams = new HashMap<>();
        mode = MODE_PROCEED;
        ApiRequestTask recentRechargeTask = new ApiRequestTask(this, this,
                ApiUrls.BROADBAND_OPERATORS, recentRechargeParams, this, true);
        recentRechargeTask.send();

        // Tapping the operator field launches the same picker as onChangeOperatorClick; request
        // code 9876 is handled in onActivityResult.
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Broadband.this, SelectOperator.class);
                i.putExtra("ServiceType", "BroadBand");
                i.putExtra("OperatorList", operators);
                startActivityForResult(i, 9876);
            }
        });

        ViewUtils.applyStyle(proceedButton, operatorField);


        HashMap<String, String> operatorParams = new HashMap<>();
        // The service type is sent encrypted, like the values this class puts into the bill info
        // request map.
        operatorParams.put("service_type", AppUtils.encrypt(String.valueOf(10)));
        OperatorListTask operatorListTask = new OperatorListTask(this,
                this, this, operatorParams,
                1);
        operatorListTask.execute();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    /**
     * Rebuilds the recent recharge rows from maps keyed recharge_id, operator_image, number,
     * amount, date and status, one row per entry.
     */
    @Override
    public void onList(ArrayList<HashMap<String, String>> list) {
        // Clearing first makes a repeat delivery replace the rows instead of appending to them.
        rechargeLayout.removeAllViews();
        for(int i=0; i<list.size(); i++){
            // A divider goes before every row but the first, so three entries give row, divider,
            // row, divider, row.
            if(i > 0) {
                View v = LayoutInflater.from(this).inflate(R.layout.divider, null);
                rechargeLayout.addView(v);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> item = list.get(i);
            String recharge_id = item.get("recharge_id");
            String operator_id = item.get("operator_id");
            String operator_image = item.get("operator_image");

            // History row icons are loaded from operator_image by AppUtils, independently of the
            // icons OperatorImageTask fetches.
            AppUtils.loadBannerImage(this, ivOperator, operator_image);
            tvNumber.setText(item.get("number"));
            tvRechargeAmount.setText(item.get("amount"));
            tvRechargeDate.setText(item.get("date"));
            String status = item.get("status");

            // Status text and colour follow the TransactionStatus names; a status matching none of
            // the five keeps the layout's default status text and colour.
            if(status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if(status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if(status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if(status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if(status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // The row click hands the raw status string and recharge_id to
            // BroadbandHistoryListener.
            view.setOnClickListener(new BroadbandHistoryListener(this, status, recharge_id));

            ViewUtils.applyStyle(view);
            rechargeLayout.addView(view);
        }
    }

    /**
     * Writes the received string into the wallet balance view that onResume looks up.
     */
    @Override
    public void onValue(String result) {
        walletBalanceView.setText(result);
    }

    /**
     * Sends a new RequestHandler request on every resume, so coming back from AddMoneyOptions or
     * the confirm screen triggers another request.
     */
    @Override
    public void onResume() {
        super.onResume();
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        RequestHandler requestHandler1 = new RequestHandler(this, this, this, false, 6);
        requestHandler1.sendRequest();
    }

    /**
     * When flag is true nothing is done; otherwise mode decides whether the reply is read as an
     * operator list or as a bill lookup.
     */
    @Override
    public void onResult(String result, boolean flag) {
        if (!flag) {
            if (mode.compareTo(MODE_PROCEED) == 0) {
                // A reply of exactly "1" shows the no-package toast and leaves the operator list
                // as it was.
                if (result.equals("1")) {
                    AppUtils.showToast(this, this.getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated reply does not
                        // duplicate operators.
                        operators = new ArrayList<Operator>();
                        JSONArray jsonArray = new JSONArray(result);
                        for(int i=0; i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            // Each operator starts with a null image that its image task fills in
                            // later.
                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(operator);

                            // One task per operator; they may finish in any order and each
                            // replaces only its own entry, found by id.
                            OperatorImageTask operatorImageTask = new Broadband.OperatorImageTask();
                            operatorImageTask.execute(new Operator[]{operator});
                        }

                        // Prefill runs only when the launching intent carries all four of Number,
                        // Operator, Amount and OperatorID; if any one is missing, the form stays
                        // empty.
                        Intent intent = getIntent();
                        if(intent.hasExtra("Number") && intent.hasExtra("Operator")
                                && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            numberField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, this.getResources().getString(R.string.try_after_sometime));
                    }
                }
            } else if (mode.compareTo(MODE_VIEW_INFO) == 0) {
                try
                {
                    // The form values and the current operator icon go into the intent before the
                    // reply is read, the same extras onProceedClick sends, so BroadbandConfirm
                    // gets the same base data on both paths.
                    Intent intent = new Intent(this, BroadbandConfirm.class);
                    intent.putExtra("Operator", operatorField.getText().toString().trim());
                    intent.putExtra("Number", numberField.getText().toString().trim());
                    intent.putExtra("Amount", amountField.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    intent.putExtra("MobileNumber", mobileField.getText().toString().trim());
                    intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(
                            operatorIdView.getText().toString(), operators)));

                    // Expects status and message, plus a data object with the six bill fields when
                    // status is "1"; a missing key throws into the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if(status.equals("1"))
                    {
                        JSONObject responseData = jsonObject.getJSONObject("data");
                        String customerName = responseData.getString("CustomerName");
                        String billNumber = responseData.getString("BillNumber");
                        String billPeriod = responseData.getString("BillPeriod");
                        String billDate = responseData.getString("BillDate");
                        String billDueDate = responseData.getString("BillDueDate");
                        String billAmount = responseData.getString("BillAmount");

                        intent.putExtra("CustomerName", customerName);
                        intent.putExtra("BillNumber", billNumber);
                        intent.putExtra("BillPeriod", billPeriod);
                        intent.putExtra("BillDate", billDate);
                        intent.putExtra("BillDueDate", billDueDate);
                        intent.putExtra("BillAmount", billAmount);
                        // Uses the same request code as onProceedClick, so one branch of
                        // onActivityResult handles the confirm screen's result on both paths.
                        startActivityForResult(intent, 7001);
                    } else {
                        // A status other than "1" shows the server's message and does not open the
                        // confirm screen.
                        AppUtils.showToast(this, message);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    AppUtils.showToast(this, this.getResources().getString(R.string.try_after_sometime));
                }
            }
        }
    }

    /**
     * Dispatches on request code: 7001 is the confirm screen, 9876 the operator picker, and 7002
     * passes its Response to AppUtils.showRechargeStatus. Results without RESULT_OK or without
     * data are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            // Response is compared against ResultCodes strings. Only resultCode15 opens a dialog,
            // every other listed code shows a toast, and a code not listed shows nothing.
            if (response.equals(ResultCodes.resultCode06.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResultCodes.resultCode15.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Because the dialog is not cancelable, it closes only through the OK button's
                // BroadbandDismissListener.
                alertDialogBuilder.setCancelable(false);

                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View dialogView = layoutInflater.inflate(R.layout.dialog_view, null);

                TextView tvDialogTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                ImageView ivDialogOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
                TextView tvDialogNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                TextView tvDialogOperator = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvDialogAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                Button btnDialogOK = (Button) dialogView.findViewById(R.id.btnOk);

                tvDialogTitle.setText(message);
                // The dialog reads operator, number and icon from the form as it stands now, while
                // the amount comes from the Amount extra returned by the confirm screen.
                ivDialogOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(),
                        operators));
                tvDialogNumber.setText(numberField.getText().toString().trim());
                tvDialogOperator.setText(operatorField.getText().toString().trim());
                tvDialogAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                alertDialogBuilder.setView(dialogView);
                AlertDialog alertDialog = alertDialogBuilder.create();
                // Clears the default dialog window background so only the inflated layout's own
                // background shows.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                alertDialog.show();

                // The listener is attached after show() and receives both this activity and the
                // dialog.
                btnDialogOK.setOnClickListener(new BroadbandDismissListener(this, alertDialog));
                ViewUtils.applyStyle(btnDialogOK);
            } else if (response.equals(ResultCodes.resultCode07.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResultCodes.resultCode08.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResultCodes.resultCode09.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResultCodes.resultCode10.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResultCodes.resultCode11.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResultCodes.resultCode12.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResultCodes.resultCode13.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.system_down));
            } else if (response.equals(ResultCodes.resultCode14.toString())) {
                AppUtils.showToast(this, this.getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            // The picker returns the id and the name separately: the id goes to operatorIdView for
            // requests and validation, and the name goes to the visible field.
            operatorIdView.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(response, this, this);
        }
    }

    /**
     * Loads one operator's icon off the main thread and swaps an image-bearing copy into
     * operators. Because this is a raw AsyncTask, its arguments and result are plain Objects that
     * are cast back here.
     */
    public final class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            // Only the first element is used; the one call site in this class passes a
            // one-operator array.
            operator = ((Operator[])objects)[0];

            // An empty icon name skips the download and yields a null image.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imageUrl);
                    // Try-with-resources closes the stream. Any failure, such as a bad URL, a
                    // network error or a decode error, is logged and becomes a null image.
                    try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        public void onPostExecute(Object result) {
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);

            // A new Operator is built rather than changing the old one: it keeps the id, name and
            // icon name and adds the bitmap, which may be null.
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(),
                    operator.getImage_name(), image);

            // The index is looked up by id when the task finishes, in whatever list operators
            // points to then, because onResult may have replaced it. onPostExecute runs on the
            // main thread, as onResult does.
            int position = AppUtils.indexOfOperator(operator.getOperator_id(), operators);
            operators.set(position, o);

            // Comparison result is not used
            o.getOperator_id().equals(operatorIdView.getText().toString().trim());
        }
    }

    /**
     * Skips the bill lookup and opens BroadbandConfirm with the trimmed form values and the
     * operator icon bytes; the reply returns under request code 7001.
     */
    public void onProceedClick(View v) {
        if (validateInputs()) {
            Intent intent = new Intent(this, BroadbandConfirm.class);
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(numberField, intent, "Number");
            FormFields.putTrimmedExtra(amountField, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
            FormFields.putTrimmedExtra(mobileField, intent, "MobileNumber");
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(
                    operatorIdView.getText().toString(), operators)));
            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Fetches bill details for the entered customer first. Mode is switched before sending so
     * onResult opens BroadbandConfirm with the bill fields, and operator id, number and mobile
     * number (as other_value) are all sent encrypted.
     */
    public void onViewInfoClick(View v) {
        if (validateInputs()) {
            mode = MODE_VIEW_INFO;
            HashMap<String, String> map = new HashMap<>();
            FormFields.putEncryptedText(operatorIdView, map, "operator_id");
            FormFields.putEncryptedText(numberField, map, "number");
            map.put("other_value", AppUtils.encrypt(mobileField.getText().toString().trim()));

            ApiRequestTask jsonParser = new ApiRequestTask(this, this, ApiUrls.BROADBAND_BILL_INFO, map,
                    this, true);
            jsonParser.send();
        }
    }

    /**
     * Opens the add-money flow; onResume sends a new balance request when this screen comes back.
     */
    public void onAddMoneyClick(View v) {
        startActivity(new Intent(Broadband.this, AddMoneyOptions.class));
    }

    /**
     * Launches the same picker as the operator field's click listener.
     */
    public void onChangeOperatorClick(View v) {
        Intent i = new Intent(this, SelectOperator.class);
        i.putExtra("ServiceType", "BroadBand");
        i.putExtra("OperatorList", operators);
        startActivityForResult(i, 9876);
    }


    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. An operator problem shows a toast, while a field problem sets an inline error and
     * moves focus there. For example, an operator id of "0" fails the first check, and a 9-digit
     * mobile number passes the empty check but fails the length test.
     */
    public Boolean validateInputs() {
        if (FormFields.trimmedTextEquals(operatorIdView, "")
                || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, this.getResources().getString(R.string.please_select_operator));
            return false;
        } else if (FormFields.trimmedTextEquals(numberField, "")) {
            numberField.setError(this.getResources().getString(R.string.please_enter_customer_id));
            numberField.requestFocus();
            return false;
        } else if (FormFields.trimmedTextEquals(mobileField, "")) {
            mobileField.setError(this.getResources().getString(R.string.please_enter_mobile_number));
            mobileField.requestFocus();
            return false;
        } else if (FormFields.trimmedLength(mobileField) != 10 || !FormFields.isValidMobile(mobileField)) {
            mobileField.setError(this.getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Up navigation goes through onBackPressed, so it behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
