/*
 * Runs the insurance premium payment screen. The screen loads the operator list from the server,
 * lists recent transactions, shows the wallet balance, and collects the policy ID, birth date and
 * optional mobile number and email. It then hands them to InsuranceConfirm, either directly or
 * after an info request. Results from the operator picker (request code 9876), the confirm screen
 * (8001) and code 8002 all come back through onActivityResult. Both server calls answer through
 * the single onResult callback, so requestMode must be set before each request is sent. The shared
 * operators list is rebuilt on each load and patched in place as each background icon download
 * finishes.
 */
package com.fennotro.recharge;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;
import com.fennotro.data.TextFormat;

import app.core.RequestHandler;
import app.paymentmenu.InsuranceDateSetListener;
import app.paymentmenu.InsuranceDismissFinishListener;
import app.paymentmenu.InsuranceTransactionOpenListener;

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
import com.fennotro.wallet.AddMoneyOptions;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Insurance extends AppCompatActivity implements ResponseListener, ListResultListener, ValueCallback {

    /**
     * Form fields read by validateForm and copied into the confirm intent; operatorIdView holds
     * the selected operator's ID, which the operator picker fills in.
     */
    public EditText operatorName, policyId, amount, mobileNumber, birthDate, email;
    public Button proceedButton;
    public LinearLayout rechargeLayout;
    public TextView operatorIdView, walletBalanceView;
    /**
     * Starts empty, so the operator picker gets an empty list if it is opened before the operator
     * request returns.
     */
    public ArrayList<Operator> operators = new ArrayList<Operator>();

    // Tells onResult which request the response belongs to
    public Integer requestMode = 0;
    /**
     * The two values requestMode can take; onResult compares them with compareTo, so 1 routes to
     * operator parsing and 2 to opening the confirm screen.
     */
    public final Integer loadOperatorsMode = 1;
    public final Integer viewInfoMode = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorName = findViewById(R.id.txtOperator);
        policyId = findViewById(R.id.txtPolicyID);
        amount = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        mobileNumber = findViewById(R.id.txtMobileNumber);
        operatorIdView = findViewById(R.id.txtOperatorID);
        rechargeLayout = findViewById(R.id.recent_recharge_layout);
        birthDate = findViewById(R.id.txtBirthDate);
        email = findViewById(R.id.txtEmail);

        HashMap<String, String> params = new HashMap<String, String>();
        // Set before sending, because onResult reads requestMode to decide how to handle this
        // response.
        requestMode = loadOperatorsMode;
        new ApiRequestTask(this, Insurance.this, ApiUrls.OPERATORS_URL, params, Insurance.this, Boolean.TRUE).send();

        operatorName.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent in = new Intent(Insurance.this, SelectOperator.class);
                in.putExtra("ServiceType", "Insurance");
                in.putExtra("OperatorList", operators);
                // Request code 9876 sends the picked operator ID and name back to the matching
                // branch of onActivityResult.
                startActivityForResult(in, 9876);
            }
        });

        HashMap<String, String> serviceParams = new HashMap<String, String>();
        // The service type is sent encrypted, like the other request parameters in this class.
        serviceParams.put("service_type", AppUtils.encrypt(String.valueOf(8)));
        // A separate request from the operator load above, and it does not touch requestMode; this
        // activity is passed in to receive its callbacks.
        new OperatorListTask(this, this, this, serviceParams, 1).execute();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {


            }
        });

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // With an existing date in the field, the picker opens on that date; with an empty
                // field it opens on today from Calendar.getInstance().
                if (!FormFields.trimmedTextEquals(birthDate, "")) {
                    Date date;
                    try {
                        date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDate.getText().toString().trim());
                    } catch (ParseException e) {
                        // If the stored text does not parse as dd/MM/yyyy, the date comes from
                        // TextFormat.reportParseFailure instead.
                        date = TextFormat.reportParseFailure(e);
                    }
                    cal.setTime(date);
                }

                int year = cal.get(Calendar.YEAR);
                // Calendar months are zero-based (January is 0), which is also what
                // DatePickerDialog expects, so the value is passed through unchanged.
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(Insurance.this, new InsuranceDateSetListener(Insurance.this), year, month, day);
                ViewHelpers.showUpToToday(datePickerDialog.getDatePicker(), datePickerDialog);
            }
        });

        ViewUtils.prepareViews(proceedButton, birthDate);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The view is looked up before the balance request is sent, because onValue writes the
        // result into it.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, this, this, Boolean.FALSE, 6).sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens the confirm screen straight from the form without a server call, whereas
     * onViewInfoClick fetches policy info first; both send the same six extras.
     */
    public void onProceedClick(View v) {
        if (validateForm()) {
            Intent confirm = new Intent(Insurance.this, InsuranceConfirm.class);
            FormFields.putTrimmedExtra(operatorName, confirm, "Operator");
            FormFields.putTrimmedExtra(policyId, confirm, "PolicyID");
            FormFields.putTrimmedExtra(mobileNumber, confirm, "MobileNumber");
            FormFields.putTrimmedExtra(amount, confirm, "Amount");
            FormFields.putTrimmedExtra(operatorIdView, confirm, "OperatorID");
            FormFields.putTrimmedExtra(birthDate, confirm, "BirthDate");

            // The bitmap comes from the operators list, so it carries whatever icon
            // OperatorIconTask has stored for this ID by now.
            Bitmap image = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
            confirm.putExtra("OperatorImage", AppUtils.bitmapToBytes(image));

            // Request code 8001 routes the confirm screen's outcome to the result-code handling in
            // onActivityResult.
            startActivityForResult(confirm, 8001);
        }
    }

    public void onViewInfoClick(View v) {
        if (validateForm()) {
            // Each key and value goes into the map encrypted, the same way birth_date is added
            // below.
            HashMap<String, String> params = new HashMap<String, String>();
            FormFields.putEncryptedText(operatorIdView, params, "operator_id");
            FormFields.putEncryptedText(policyId, params, "number");
            FormFields.putEncryptedText(mobileNumber, params, "mobile_number");

            // The field shows dd/MM/yyyy, but the request carries yyyy-MM-dd; for example
            // "05/03/1990" is parsed and re-formatted as "1990-03-05".
            String dd_mm_yyyy = birthDate.getText().toString().trim();
            // Stays empty if the text cannot be parsed, and that empty value is what gets
            // encrypted and sent.
            String yyyy_mm_dd = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = sdf.parse(dd_mm_yyyy);
                yyyy_mm_dd = new SimpleDateFormat("yyyy-MM-dd").format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            params.put(AppUtils.encrypt("birth_date"), AppUtils.encrypt(yyyy_mm_dd));

            // Tells onResult to open the confirm screen when this response arrives instead of
            // parsing operators.
            requestMode = viewInfoMode;
            new ApiRequestTask(this, Insurance.this, ApiUrls.INSURANCE_INFO_URL, params, Insurance.this, Boolean.TRUE).send();
        }
    }

    /**
     * Checks the fields in a fixed order and reports only the first failure, through a toast or a
     * field error plus focus. Returns TRUE only when every check passes.
     */
    public final Boolean validateForm() {
        Boolean isValid;
        // An ID of "0" counts the same as no operator selected.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            isValid = Boolean.FALSE;
            AppUtils.showToast(Insurance.this, getResources().getString(R.string.please_select_operator));
        } else if (FormFields.trimmedTextEquals(policyId, "")) {
            isValid = Boolean.FALSE;
            policyId.setError(getResources().getString(R.string.please_enter_policy_id));
            policyId.requestFocus();
        } else if (FormFields.trimmedTextEquals(birthDate, "")) {
            isValid = Boolean.FALSE;
            AppUtils.showToast(Insurance.this, getResources().getString(R.string.please_enter_birth_date));
            birthDate.requestFocus();
        }  else if (FormFields.trimmedLength(mobileNumber) > 0 && !FormFields.isValidMobile(mobileNumber)) {
            isValid = Boolean.FALSE;
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumber.requestFocus();
        } else if (!FormFields.trimmedTextEquals(email, "") && !Patterns.EMAIL_ADDRESS.matcher(email.getText().toString().trim()).matches()) {
            isValid = Boolean.FALSE;
            email.setError(getResources().getString(R.string.please_enter_valid_email_id));
            email.requestFocus();
        } else {
            isValid = Boolean.TRUE;
        }

        return isValid;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // This local amount is the value returned by the confirm screen, and it hides the
            // amount field within this method.
            String amount = data.getStringExtra("Amount");
            // Result code 15 means success and shows a summary dialog; the other codes each map to
            // a toast message.
            if (response.equals(ResultCodes.resultCode15.toString())) {
                String title;
                title = getResources().getString(R.string.payment_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Back presses and outside touches do not close the dialog, so only the OK
                // button's listener can end it.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                Bitmap image = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
                ivOperator.setImageBitmap(image);
                tvNumber.setText(policyId.getText().toString().trim());
                tvOperatorCircle.setText(operatorName.getText().toString().trim());
                // The amount is prefixed with the rupee string and a space; a returned "500" is
                // shown as that symbol followed by " 500".
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();

                Window window = alertDialog.getWindow();
                // The transparent window background hides the default dialog frame, so only the
                // inflated layout is drawn.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                alertDialog.show();

                btnOk.setOnClickListener(new InsuranceDismissFinishListener(this, alertDialog));
                ViewUtils.prepareViews(btnOk);
            } else {
                String errorMessage = null;

                if (response.equals(ResultCodes.resultCode06.toString())) {
                    errorMessage = getResources().getString(R.string.service_not_active);
                } else if (response.equals(ResultCodes.resultCode07.toString())) {
                    errorMessage = getResources().getString(R.string.your_balance_is_low);
                } else if (response.equals(ResultCodes.resultCode08.toString())) {
                    errorMessage = getResources().getString(R.string.please_enter_valid_amount);
                } else if (response.equals(ResultCodes.resultCode09.toString())) {
                    errorMessage = getResources().getString(R.string.try_after_sometime);
                } else if (response.equals(ResultCodes.resultCode10.toString())) {
                    errorMessage = getResources().getString(R.string.circle_not_active);
                } else if (response.equals(ResultCodes.resultCode11.toString())) {
                    errorMessage = getResources().getString(R.string.operator_not_active);
                } else if (response.equals(ResultCodes.resultCode12.toString())) {
                    errorMessage = getResources().getString(R.string.system_error_please_contact_admin);
                } else if (response.equals(ResultCodes.resultCode13.toString())) {
                    errorMessage = getResources().getString(R.string.system_down);
                } else if (response.equals(ResultCodes.resultCode14.toString())) {
                    errorMessage = getResources().getString(R.string.service_down);
                } else {
                    // Codes with no message mapping end here without any toast.
                    return;
                }

                AppUtils.showToast(Insurance.this, errorMessage);
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdView.setText(operatorID);
            // Written as this.operatorName because the local String declared above hides the
            // field.
            this.operatorName.setText(operatorName);
        } else if (requestCode == 8002 && resultCode == RESULT_OK && data != null) {
            String status_code = data.getStringExtra("Response");
            // For code 8002, the returned response string is passed to AppUtils.showRechargeStatus
            // with this activity.
            AppUtils.showRechargeStatus(status_code, this, this);
        }
    }

    @Override
    public final void onResult(String result, boolean isNetworkProblem) {
        // When there is a network problem, nothing is done for either mode.
        if (!isNetworkProblem) {
            if (requestMode.compareTo(loadOperatorsMode) == 0) {
                // A bare "1" is the server's answer for no assigned package; anything else is
                // parsed as a JSON array of operators.
                if (result.equals("1")) {
                    AppUtils.showToast(Insurance.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one on every load, so a second load does
                        // not duplicate entries.
                        operators = new ArrayList<Operator>();

                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String iconName = object.getString("icon");

                            // Each operator starts with no bitmap; its icon is filled in later by
                            // OperatorIconTask.
                            Operator operator = new Operator(operator_id, operator_name, iconName, null);
                            operators.add(operator);

                            // One download task is started per operator as soon as it is parsed,
                            // so icons arrive in any order.
                            new OperatorIconTask().execute(new Operator[]{operator});
                        }

                        Intent intent = getIntent();
                        // The form is pre-filled only when all four extras are present. This runs
                        // after the list is built, so the operator's image can be looked up from
                        // it.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            policyId.setText(intent.getStringExtra("Number"));
                            operatorName.setText(intent.getStringExtra("Operator"));
                            amount.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        // A malformed entry stops the loop, leaving the operators already added in
                        // the list.
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(viewInfoMode) == 0) {
                // The response body is not inspected here; a reply without a network problem is
                // enough to open the confirm screen with the current form values.
                Intent in = new Intent(Insurance.this, InsuranceConfirm.class);
                FormFields.putTrimmedExtra(operatorName, in, "Operator");
                FormFields.putTrimmedExtra(policyId, in, "PolicyID");
                FormFields.putTrimmedExtra(mobileNumber, in, "MobileNumber");
                FormFields.putTrimmedExtra(amount, in, "Amount");
                FormFields.putTrimmedExtra(operatorIdView, in, "OperatorID");
                FormFields.putTrimmedExtra(birthDate, in, "BirthDate");

                Bitmap image = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
                in.putExtra("OperatorImage", AppUtils.bitmapToBytes(image));

                startActivityForResult(in, 8001);
            }
        }
    }

    /**
     * Downloads one operator's icon in the background and then puts it into the shared operators
     * list on the UI thread.
     */
    public final class OperatorIconTask extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            Bitmap icon = null;
            // Keeps the operator in a field so onPostExecute knows which list entry to replace.
            operator = ((Operator[]) objects)[0];
            // An empty image name skips the download, so the result is a null icon.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imageUrl);
                    // try-with-resources closes the stream even when decoding fails.
                    try (InputStream in = url.openStream()) {
                        icon = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    // Any failure while building the URL, opening it or decoding leaves icon null,
                    // so the operator simply has no image.
                    e.printStackTrace();
                }
            }
            return icon;
        }

        @Override
        public final void onPostExecute(Object object) {
            super.onPostExecute(object);
            Bitmap icon = object == null ? null : (Bitmap) object;
            // Builds a replacement Operator with the same ID, name and image name plus the
            // downloaded bitmap, which may be null.
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), icon);
            // The entry is found by operator ID rather than by position, because the downloads
            // finish in any order.
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), o);

            String operatorID = o.getOperator_id();
            if (operatorID.equals(operatorIdView.getText().toString().trim())) {

            }
        }
    }

    @Override
    public final void onList(ArrayList<HashMap<String, String>> list) {
        // Clears earlier rows so a repeated callback does not stack duplicates.
        rechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // A divider goes before every row except the first; three entries give row, divider,
            // row, divider, row, which is five child views.
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                rechargeLayout.addView(view);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = list.get(i);
            String transactionID = recentRecharge.get("recharge_id");
            String service_id = recentRecharge.get("operator_id");
            String operator_image = recentRecharge.get("operator_image");
            AppUtils.loadBannerImage(this, ivOperator, operator_image);
            tvNumber.setText(recentRecharge.get("number"));
            tvRechargeAmount.setText(recentRecharge.get("amount"));
            tvRechargeDate.setText(recentRecharge.get("date"));
            String status = recentRecharge.get("status");

            // Each known status gets its own color and label; a status matching none of them
            // leaves the row's layout defaults in place.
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

            // The click listener gets the row's status and recharge_id so it can act on that
            // transaction.
            view.setOnClickListener(new InsuranceTransactionOpenListener(this, status, transactionID));
            ViewUtils.prepareViews(view);
            rechargeLayout.addView(view);
        }
    }

    @Override
    public final void onValue(String balance) {
        // Receives the balance from the RequestHandler call made in onResume.
        walletBalanceView.setText(balance);
    }

    public void onAddMoneyClick(View v) {
        Intent in = new Intent(this, AddMoneyOptions.class);
        startActivity(in);
    }

    /**
     * Opens the same operator picker as tapping the operator field, with the same request code
     * 9876.
     */
    public void onChangeOperatorClick(View v) {
        Intent in = new Intent(Insurance.this, SelectOperator.class);
        in.putExtra("ServiceType", "Insurance");
        in.putExtra("OperatorList", operators);
        startActivityForResult(in, 9876);
    }
}
