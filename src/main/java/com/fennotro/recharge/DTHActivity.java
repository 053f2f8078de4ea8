/*
 * Runs the DTH recharge screen: the user picks an operator, enters a customer number and amount,
 * and then looks up customer details, checks commission or moves on to the recharge confirmation
 * screen. Requests sent through ApiRequestTask all answer in the single onResult callback, which
 * picks its parsing branch from currentRequest, so every sender sets that field just before
 * sending. Child screens report back through onActivityResult, keyed by request code, and some of
 * those results send the recharge request or show its outcome through showRechargeResult. Operator
 * icons are downloaded one per operator by OperatorImageTask, which writes each bitmap back into
 * the shared operators list that the image lookups read.
 */
package com.fennotro.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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
import androidx.appcompat.widget.AppCompatButton;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;

import app.listeners.SettingsListener;

import app.paymentmenu.AddMoneyClickListener;
import app.paymentmenu.AddMoneyIciciClickListener;
import app.paymentmenu.CashfreeNetBankingClickListener;
import app.paymentmenu.CashfreeVpaClickListener;
import app.paymentmenu.CashfreeWalletClickListener;
import app.paymentmenu.CollectPayRequestClickListener;
import app.paymentmenu.DialogDismissClickListener;
import app.paymentmenu.DialogDismissListener;
import app.paymentmenu.DthAddMoneyClickListener;
import app.paymentmenu.DthAddMoneyIciciClickListener;
import app.paymentmenu.DthCollectPayClickListener;
import app.paymentmenu.DthCreditCardClickListener;
import app.paymentmenu.DthDebitCardClickListener;
import app.paymentmenu.DthFinishClickListener;
import app.paymentmenu.DthFundRequestClickListener;
import app.paymentmenu.DthHistoryClickListener;
import app.paymentmenu.DthSelectUpiClickListener;
import app.paymentmenu.DthUpiPaymentClickListener;
import app.paymentmenu.FundRequestClickListener;
import app.paymentmenu.SelectUpiAppClickListener;

import app.core.RequestHandler;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements four callback interfaces so the request helpers created here can be given this
 * activity as their listener; the request and list tasks in this file are constructed with this
 * for more than one of their parameters.
 */
public class DTHActivity extends AppCompatActivity implements ResponseListener, ListResultListener, ValueCallback, SettingsListener {

    public final static int NO_FLAG = 0;

    public EditText customerNumberInput, amountInput, operatorInput;
    public Button proceedButton;
    /**
     * operatorIdText holds the selected operator's id as plain text, and every request, image
     * lookup and prefill in this class reads the id from it; validateInput treats both "" and "0"
     * as no operator selected.
     */
    public TextView operatorIdText, walletBalanceText;

    public LinearLayout rechargeLayout;
    public RoundRectView planDetailsView;

    public AppCompatButton cashbackButton;
    public Button viewPlanButton;

    /**
     * Tags the one request whose response onResult should expect, and is compared by value through
     * compareTo because these are Integer objects; each sender assigns it before send(), so a
     * response is parsed by whichever tag was set last.
     */
    public Integer currentRequest = 0;
    public final Integer requestOperators = 1;
    public final Integer requestCustomerInfo = 2;
    public final Integer requestCommission = 3;
    public final Integer requestPaymentGateway = 4;

    /**
     * Operators parsed from the operator-list response; OperatorImageTask later replaces each
     * entry with a copy that carries its bitmap, and the list is also handed to SelectOperator as
     * an intent extra.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Request code for the speech recognizer started in onVoiceInputClick and matched in
     * onActivityResult.
     */
    public final int voiceRequestCode = 3012;

    /**
     * Handles every ApiRequestTask response for this screen; when gotError is true nothing happens
     * at all, and otherwise the branch is chosen by currentRequest: 1 operator list, 2 customer
     * info, 3 commission, 4 payment options.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResult(String result, boolean gotError) {
        if (!gotError) {
            if (currentRequest.compareTo(requestOperators) == 0) {
                // A bare "1" instead of a JSON array means no package is assigned to the user,
                // which shows the toast in the else branch.
                if (!result.equals("1")) {
                    try {
                        // A fresh list replaces any earlier one, so a repeated response does not
                        // leave duplicate operators behind.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);

                            // One background download per operator; each task later swaps in its
                            // own entry by operator id, so the icons arrive in any order.
                            OperatorImageTask operatorImageTask = new OperatorImageTask();
                            operatorImageTask.execute(operator);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    Intent intent = getIntent();
                    // Prefill happens only when all four extras are present; if any is missing the
                    // fields are left as they are. It runs after the list is built, so the
                    // operator id set here can be matched against loaded operators.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") &&
                            intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    }
                } else {
                    AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            } else if (currentRequest.compareTo(requestCustomerInfo) == 0) {
                // Plain result codes are compared with the enum's toString form before any attempt
                // to parse JSON.
                if (result.equals(ResultCodes.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.record_not_found));
                    // A missing record still opens the customer info screen with IsDetailsView
                    // true, but without the name, plan or balance extras.
                    openCustomerInfo(true);
                } else if (result.equals(ResultCodes.INVALID_DETAILS.toString())) {
                    AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Success is the string "true" in the status field; any other value is
                        // reported as incorrect customer details.
                        if (status.equals("true")) {
                            String monthly_plan = jsonObject.getString("monthly_plan");
                            String account_balance = jsonObject.getString("account_balance");
                            String customer_name = jsonObject.getString("customer_name");
                            String next_due = jsonObject.getString("next_due");
                            String last_recharge_date = jsonObject.getString("last_recharge_date");
                            String last_recharge = jsonObject.getString("last_recharge");
                            String plan_details = jsonObject.getString("plan_details");

                            Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
                            intent.putExtra("CustomerNumber", customerNumberInput.getText().toString().trim());
                            intent.putExtra("CustomerName", customer_name);
                            intent.putExtra("CustomerPlanName", plan_details);
                            intent.putExtra("CustomerPlanAmount", monthly_plan);
                            intent.putExtra("CustomerBalance", account_balance);
                            intent.putExtra("Amount", amountInput.getText().toString().trim());
                            intent.putExtra("Operator", operatorInput.getText().toString().trim());
                            intent.putExtra("NextDueDate", next_due);
                            intent.putExtra("LastRechargeDate", last_recharge_date);
                            intent.putExtra("LastRecharge", last_recharge);
                            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());

                            // The icon comes from the operators list, so it is whatever
                            // OperatorImageTask has stored for this id by the time the lookup
                            // runs.
                            String operator_id = operatorIdText.getText().toString();
                            Bitmap operatorImage = AppUtils.getOperatorImage(operator_id, operators);
                            byte[] byteArray = AppUtils.bitmapToBytes(operatorImage);
                            intent.putExtra("OperatorImage", byteArray);
                            intent.putExtra("IsDetailsView", true);
                            // Request code 3001 is matched in onActivityResult, which reads the
                            // Response and Amount extras and passes them to showRechargeResult.
                            startActivityForResult(intent, 3001);
                        } else {
                            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.incorrect_customer_details));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (currentRequest.compareTo(requestCommission) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Status "1" means message holds the commission value, which is shown as
                    // "<commission>: <rupee> <message>", for example "<commission>: <rupee>
                    // 12.50"; any other status shows message itself as a toast.
                    if (status.equals("1")) {
                        String commissionString = getResources().getString(R.string.commission) +
                                ": " + getResources().getString(R.string.rupee) + " " + message;
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DTHActivity.this);
                        dialogBuilder.setMessage(commissionString);
                        dialogBuilder.setPositiveButton(R.string.ok, new DialogDismissClickListener());
                        AlertDialog dialog = dialogBuilder.create();
                        dialog.show();
                    } else {
                        AppUtils.showToast(DTHActivity.this, message);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (currentRequest.compareTo(requestPaymentGateway) == 0) {
                // Builds the add-money dialog from string flags; a flag counts as on only when its
                // value equals "1".
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean upiStatus = jsonObject.getString("upi").equals("1");
                    Boolean upiAppsStatus = jsonObject.getString("upi_apps").equals("1");
                    String upiMsg = jsonObject.getString("upi_msg");
                    String upiAppMsg = jsonObject.getString("upi_app_msg");
                    Boolean pgwStatus = jsonObject.getString("pgw_status").equals("1");
                    Boolean pgwNetBanking = jsonObject.getString("pgw_netbanking").equals("1");
                    Boolean pgwUpi = jsonObject.getString("pgw_upi").equals("1");
                    // Several keys are read from a newer name when present and otherwise from an
                    // older one; if neither name exists getString throws and the whole dialog is
                    // abandoned.
                    Boolean pgwDebitCard = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
                    Boolean pgwCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
                    Boolean pgwWallet = jsonObject.getString("pgw_wallet").equals("1");
                    String pgwMsg = jsonObject.getString("pgw_msg");
                    String ccMsg = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
                    // Debit card message falls back to the general gateway message
                    String dcMsg = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgwMsg;
                    String nbMsg = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
                    String pgUpiMsg = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
                    String walletMsg = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");
                    // These three keys are optional and default to off or an empty string, so
                    // older responses still produce a dialog.
                    Boolean cashfreeVpaStatus = jsonObject.has("cashfree_vpa")
                            ? Boolean.valueOf(jsonObject.getString("cashfree_vpa").equals("1")) : Boolean.FALSE;
                    String cashfreeVpaMsg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
                    String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

                    LayoutInflater inflater = LayoutInflater.from(DTHActivity.this);
                    View dialogView = inflater.inflate(R.layout.add_money_dialog_1, null);

                    RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
                    RoundRectView bankLayout = (RoundRectView) dialogView.findViewById(R.id.bank_layout);
                    RoundRectView upiAppsLayout = (RoundRectView) dialogView.findViewById(R.id.upi_apps_layout);
                    RoundRectView iciciLayout = (RoundRectView) dialogView.findViewById(R.id.icici_layout);
                    RoundRectView collectPayLayout = (RoundRectView) dialogView.findViewById(R.id.collect_pay_request_layout);
                    RoundRectView pgUpiLayout = (RoundRectView) dialogView.findViewById(R.id.pg_upi_layout);
                    RoundRectView pgCcLayout = (RoundRectView) dialogView.findViewById(R.id.pg_cc_layout);
                    RoundRectView pgDcLayout = (RoundRectView) dialogView.findViewById(R.id.pg_dc_layout);
                    RoundRectView pgNbLayout = (RoundRectView) dialogView.findViewById(R.id.pg_nb_layout);
                    RoundRectView pgWalletLayout = (RoundRectView) dialogView.findViewById(R.id.pg_wallet_layout);
                    RoundRectView vpaLayout = (RoundRectView) dialogView.findViewById(R.id.vpa_layout);

                    TextView tvUPIMsg = (TextView) dialogView.findViewById(R.id.tvUPIMsg);
                    TextView tvUPIAppMsg = (TextView) dialogView.findViewById(R.id.tvUPIAppMsg);
                    TextView tvICICIMsg = (TextView) dialogView.findViewById(R.id.tvICICIMsg);
                    TextView tvPGUPIMsg = (TextView) dialogView.findViewById(R.id.tvPGUPIMsg);
                    TextView tvPGCCMsg = (TextView) dialogView.findViewById(R.id.tvPGCCMsg);
                    TextView tvPGDCMsg = (TextView) dialogView.findViewById(R.id.tvPGDCMsg);
                    TextView tvPGNBMsg = (TextView) dialogView.findViewById(R.id.tvPGNBMsg);
                    TextView tvPGWalletMsg = (TextView) dialogView.findViewById(R.id.tvPGWalletMsg);
                    TextView tvVPAMsg = (TextView) dialogView.findViewById(R.id.tvVPAMsg);

                    tvUPIMsg.setText(upiMsg);
                    tvUPIAppMsg.setText(upiAppMsg);
                    // These two options are fixed off here whatever the response says: the message
                    // is blanked and both rows are set to GONE below.
                    tvICICIMsg.setText("");
                    tvPGUPIMsg.setText(pgUpiMsg);
                    tvPGCCMsg.setText(ccMsg);
                    tvPGDCMsg.setText(dcMsg);
                    tvPGNBMsg.setText(nbMsg);
                    tvPGWalletMsg.setText(walletMsg);
                    tvVPAMsg.setText(cashfreeVpaMsg);

                    if (upiStatus) {
                        upiLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiLayout.setVisibility(View.GONE);
                    }
                    if (upiAppsStatus) {
                        upiAppsLayout.setVisibility(View.VISIBLE);
                    } else {
                        upiAppsLayout.setVisibility(View.GONE);
                    }
                    iciciLayout.setVisibility(View.GONE);
                    collectPayLayout.setVisibility(View.GONE);
                    // pgw_status is a master switch; when it is off every gateway row is hidden
                    // even if its own flag is "1", for example pgw_status "0" with pgw_upi "1"
                    // leaves pgUpiLayout GONE.
                    if (pgwStatus) {
                        if (pgwUpi) {
                            pgUpiLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgUpiLayout.setVisibility(View.GONE);
                        }
                        if (pgwCreditCard) {
                            pgCcLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgCcLayout.setVisibility(View.GONE);
                        }
                        if (pgwDebitCard) {
                            pgDcLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgDcLayout.setVisibility(View.GONE);
                        }
                        if (pgwNetBanking) {
                            pgNbLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgNbLayout.setVisibility(View.GONE);
                        }
                        if (pgwWallet) {
                            pgWalletLayout.setVisibility(View.VISIBLE);
                        } else {
                            pgWalletLayout.setVisibility(View.GONE);
                        }
                    } else {
                        pgUpiLayout.setVisibility(View.GONE);
                        pgCcLayout.setVisibility(View.GONE);
                        pgDcLayout.setVisibility(View.GONE);
                        pgNbLayout.setVisibility(View.GONE);
                        pgWalletLayout.setVisibility(View.GONE);
                    }
                    if (cashfreeVpaStatus) {
                        vpaLayout.setVisibility(View.VISIBLE);
                    } else {
                        vpaLayout.setVisibility(View.GONE);
                    }

                    // bankLayout's visibility is never changed, so it keeps whatever visibility
                    // the inflated layout gives it.
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();
                    // The window background is made transparent so only the dialog layout's own
                    // shapes are drawn.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();

                    // Listeners are attached after show(), and each one is handed the created
                    // dialog instance along with this activity.
                    upiLayout.setOnClickListener(new DthAddMoneyClickListener(DTHActivity.this, dialog));
                    bankLayout.setOnClickListener(new FundRequestClickListener(DTHActivity.this, dialog));
                    upiAppsLayout.setOnClickListener(new DthSelectUpiClickListener(DTHActivity.this, dialog));
                    iciciLayout.setOnClickListener(new DthAddMoneyIciciClickListener(DTHActivity.this, dialog));
                    collectPayLayout.setOnClickListener(new DthCollectPayClickListener(DTHActivity.this, dialog));
                    pgUpiLayout.setOnClickListener(new DthUpiPaymentClickListener(DTHActivity.this, dialog));
                    pgCcLayout.setOnClickListener(new DthCreditCardClickListener(DTHActivity.this, dialog));
                    pgDcLayout.setOnClickListener(new DthDebitCardClickListener(DTHActivity.this, dialog));
                    pgNbLayout.setOnClickListener(new CashfreeNetBankingClickListener(DTHActivity.this, dialog));
                    pgWalletLayout.setOnClickListener(new CashfreeWalletClickListener(DTHActivity.this, dialog));
                    // Only the VPA listener also receives the vpa value, which is "" when the
                    // response lacks that key.
                    vpaLayout.setOnClickListener(new CashfreeVpaClickListener(DTHActivity.this, dialog, vpa));

                    ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciLayout, collectPayLayout, pgUpiLayout,
                            pgCcLayout, pgDcLayout, pgNbLayout, pgWalletLayout, vpaLayout);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the customer number first and the operator second, reporting only the first rule that
     * fails; with an empty number and no operator, only the number error is shown. The amount is
     * not checked here; onCashbackClick checks it separately.
     */
    public Boolean validateInput(Boolean showDetails) {
        Boolean valid = true;

        String customerNumber = customerNumberInput.getText().toString().trim();
        String amount = amountInput.getText().toString().trim();

        Double amnt;
        try {
            amnt = Double.parseDouble(amount);
        } catch (Exception ex) {
            amnt = (double) 0;
        }

        if (customerNumber.equals("")) {
            valid = false;
            customerNumberInput.setError(getResources().getString(R.string.please_enter_customer_number));
            customerNumberInput.requestFocus();
        } else if (operatorIdText.getText().toString().equals("") || operatorIdText.getText().toString().equals("0")) {
            valid = false;
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.please_select_operator));
        }
        return valid;
    }

    /**
     * Each value is encrypted separately with AppUtils.encrypt, and currentRequest is set just
     * before send so that onResult parses the reply in the customer-info branch.
     */
    public void fetchCustomerDetails() {
        HashMap<String, String> map = new HashMap<>();
        map.put("number", AppUtils.encrypt(customerNumberInput.getText().toString().trim()));
        map.put("operator", AppUtils.encrypt(operatorIdText.getText().toString().trim()));

        // The final true sits in the same position as the showLoader flag passed in onCreate.
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.dthCustomerInfo, map, this, true);
        currentRequest = requestCustomerInfo;
        task.send();
    }

    /**
     * Opens the customer info screen with only the inputs and the operator icon; showDetails
     * becomes IsDetailsView, which is true after a failed lookup and false on the proceed button.
     */
    public void openCustomerInfo(Boolean showDetails) {
        Intent intent = new Intent(DTHActivity.this, DTHCustomerInfo.class);
        intent.putExtra("CustomerNumber", customerNumberInput.getText().toString().trim());
        intent.putExtra("Amount", amountInput.getText().toString().trim());
        intent.putExtra("Operator", operatorInput.getText().toString().trim());
        intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());

        String operator_id = operatorIdText.getText().toString();
        Bitmap operatorImage = AppUtils.getOperatorImage(operator_id, operators);
        byte[] byteArray = AppUtils.bitmapToBytes(operatorImage);
        intent.putExtra("OperatorImage", byteArray);
        intent.putExtra("IsDetailsView", showDetails);
        startActivityForResult(intent, 3001);
    }

    /**
     * Shows the wallet balance text delivered to this callback; walletBalanceText is looked up in
     * onResume, not in onCreate.
     */
    @Override
    public void onValue(String value) {
        walletBalanceText.setText(value);
    }

    /**
     * Maps a recharge result code to user feedback: most codes show a toast, REQUEST_SUBMITTED
     * shows a summary dialog, and any unmatched code shows nothing. The amount comes from the
     * caller, not from the input field.
     */
    @SuppressLint("SetTextI18n")
    public void showRechargeResult(String result, String amount) {
        if (result.equals(ResultCodes.SERVICE_NOT_ACTIVE.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.service_not_active));
        } else if (result.equals(ResultCodes.REQUEST_SUBMITTED.toString())) {
            String message = getResources().getString(R.string.recharge_request_submitted);

            AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
            // The dialog cannot be cancelled, so it closes only through btnOk and its
            // DthFinishClickListener.
            builder.setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(DTHActivity.this);
            View dialogView = inflater.inflate(R.layout.dialog_view, null);

            TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
            ImageView operatorImage = (ImageView) dialogView.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
            TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
            TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
            Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

            tvTitle.setText(message);
            // The summary reads number, operator and icon from the current inputs, so it reflects
            // the fields as they are when the result arrives.
            String operator_id = operatorIdText.getText().toString();
            Bitmap rechargeImage = AppUtils.getOperatorImage(operator_id, operators);
            operatorImage.setImageBitmap(rechargeImage);
            tvNumber.setText(customerNumberInput.getText().toString().trim());
            tvOperator.setText(operatorInput.getText().toString().trim());
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

            builder.setView(dialogView);
            AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            btnOk.setOnClickListener(new DthFinishClickListener(DTHActivity.this, dialog));
            ViewUtils.applyClickEffect(btnOk);
        } else if (result.equals(ResultCodes.LOW_BALANCE.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.your_balance_is_low));
        } else if (result.equals(ResultCodes.INVALID_AMOUNT.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.please_enter_valid_amount));
        } else if (result.equals(ResultCodes.TRY_LATER.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.try_after_sometime));
        } else if (result.equals(ResultCodes.CIRCLE_NOT_ACTIVE.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.circle_not_active));
        } else if (result.equals(ResultCodes.OPERATOR_NOT_ACTIVE.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.operator_not_active));
        } else if (result.equals(ResultCodes.SYSTEM_ERROR.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.system_error_please_contact_admin));
        } else if (result.equals(ResultCodes.SYSTEM_DOWN.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.system_down));
        } else if (result.equals(ResultCodes.SERVICE_DOWN.toString())) {
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.service_down));
        }
    }

    /**
     * Every branch requires RESULT_OK and non-null data; a cancelled child screen falls through
     * and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            showRechargeResult(response, amount);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");

            operatorIdText.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if (status) {
                HashMap<String, String> map = new HashMap<>();
                map.put("dth_number", AppUtils.encrypt(customerNumberInput.getText().toString().trim()));
                map.put("dth_operator", AppUtils.encrypt(operatorIdText.getText().toString().trim()));
                // The circle is a fixed value and the promo code is empty, both encrypted like the
                // user inputs.
                map.put("dth_circle", AppUtils.encrypt(String.valueOf(25)));
                map.put("dth_amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
                map.put("promocode_id", AppUtils.encrypt(""));
                map.put("checkToken", AppUtils.encrypt("1"));

                SecureRequestSender task = new SecureRequestSender(this, ApiUrls.dthRecharge, map);
                task.send();
                // The submitted dialog is shown right after send() and does not wait for a reply
                // from SecureRequestSender.
                showRechargeResult(ResultCodes.REQUEST_SUBMITTED.toString(), amountInput.getText().toString().trim());
            }
        } else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            amountInput.setText(data.getStringExtra("Amount"));
        } else if (requestCode == 3002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(response, DTHActivity.this, DTHActivity.this);
        } else if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {
            ArrayList<String> voiceInText = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Takes the first recognizer result with its spaces removed, for example "12 34 56"
            // becomes "123456".
            String text = voiceInText.get(0).replaceAll(" ", "");

            Pattern pattern = Pattern.compile("\\d+");
            Matcher matcher = pattern.matcher(text);
            // find() needs only one digit anywhere in the text, so the whole spoken text goes into
            // the field as long as it holds any digit.
            if (matcher.find()) {
                customerNumberInput.setText(text);
            } else {
                AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.invalid_customer_number));
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h);
        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        amountInput = findViewById(R.id.txtAmount);
        operatorInput = findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        rechargeLayout = findViewById(R.id.recent_recharge_layout);

        planDetailsView = findViewById(R.id.planDetailsView);
        cashbackButton = findViewById(R.id.btnCashback);

        viewPlanButton = findViewById(R.id.btnViewPlan);

        Boolean showLoader = true;
        HashMap<String, String> params = new HashMap<String, String>();

        // Set before send so the operator-list reply is parsed in the first branch of onResult.
        currentRequest = requestOperators;
        ApiRequestTask volleyRequest = new ApiRequestTask(DTHActivity.this, this, ApiUrls.dthOperators, params, this, showLoader);
        volleyRequest.send();

        planDetailsView.setVisibility(View.GONE);

        // Opening the picker passes the operators list as it is now; the chosen operator returns
        // under code 9876.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", "DTH");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput, cashbackButton);

        // The service type is a fixed value sent encrypted; OperatorListTask is given this
        // activity for its callbacks and is started at once.
        HashMap<String, String> serviceParams = new HashMap<>();
        serviceParams.put("service_type", AppUtils.encrypt(String.valueOf(4)));
        OperatorListTask operatorListTask = new OperatorListTask(this, this, this, serviceParams, 1);
        operatorListTask.execute();

        viewPlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lookup of customer details runs only after the number and operator pass
                // validateInput.
                if (validateInput(true)) {
                    fetchCustomerDetails();
                }
            }
        });

        ViewUtils.applyClickEffect(viewPlanButton);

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
        // Rebinds the wallet balance view and sends the RequestHandler request again on every
        // resume, including each return from a child screen.
        super.onResume();
        walletBalanceText = (TextView) findViewById(R.id.tvWalletBalance);
        RequestHandler parsePaymentGateway = new RequestHandler(this, DTHActivity.this, DTHActivity.this, false, 6);
        parsePaymentGateway.sendRequest();
    }

    /**
     * Goes straight to the customer info screen with IsDetailsView false and does no details
     * lookup first.
     */
    public void onProceedRechargeClick(View view) {
        if (validateInput(false)) {
            openCustomerInfo(false);
        }
    }

    /**
     * After the shared checks, the amount must parse to a value above zero; text that does not
     * parse counts as 0, so "abc", "0" and "-5" all get the amount error, while "100" sends the
     * commission request.
     */
    public void onCashbackClick(View view) {
        if (validateInput(false)) {
            String amount = amountInput.getText().toString().trim();
            Double amnt;
            try {
                amnt = Double.parseDouble(amount);
            } catch (Exception ex) {
                amnt = (double) 0;
            }

            if (amnt.compareTo((double) 0) <= 0) {
                amountInput.setError(getResources().getString(R.string.please_enter_amount));
                amountInput.requestFocus();
            } else {
                String service_type = String.valueOf(4);
                // Set before send so onResult shows the commission dialog or the toast for this
                // reply.
                currentRequest = requestCommission;
                HashMap<String, String> map = new HashMap<>();
                map.put("service_type", AppUtils.encrypt(service_type));
                map.put("number", AppUtils.encrypt(customerNumberInput.getText().toString().trim()));
                map.put("operator_id", AppUtils.encrypt(operatorIdText.getText().toString().trim()));
                map.put("amount", AppUtils.encrypt(amountInput.getText().toString()));

                ApiRequestTask task = new ApiRequestTask(DTHActivity.this, this, ApiUrls.checkCommission, map, this, true);
                task.send();
            }
        }
    }

    public void onAddMoneyClick(View view) {
    }

    /**
     * startActivityForResult throws when no speech recognizer is installed, and the catch turns
     * that into the not-supported toast.
     */
    public void onVoiceInputClick(View view) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(intent, voiceRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(DTHActivity.this, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    /**
     * Opens the same picker as tapping the operator field, with the same request code 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(DTHActivity.this, SelectOperator.class);
        intent.putExtra("ServiceType", "DTH");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    /**
     * Rebuilds the recent-recharge rows from scratch; removeAllViews first keeps repeated calls
     * from stacking rows. A divider goes before every row but the first, so three items give three
     * rows and two dividers.
     */
    @Override
    public void onList(ArrayList<HashMap<String, String>> list) {
        rechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(DTHActivity.this);
                View dividerView = inflater.inflate(R.layout.divider, null);
                rechargeLayout.addView(dividerView);
            }
            LayoutInflater inflater = LayoutInflater.from(DTHActivity.this);
            View recentRechargeView = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivRecharge = (ImageView) recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) recentRechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView) recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvRechargeStatus = (TextView) recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> map = list.get(i);

            String id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String operator_image = map.get("operator_image");
            AppUtils.loadBannerImage(DTHActivity.this, ivRecharge, operator_image);

            tvNumber.setText(map.get("number"));
            tvRechargeAmount.setText(map.get("amount"));
            tvRechargeDate.setText(map.get("date"));

            // Status is matched against the TransactionStatus names; a value matching none of them
            // leaves the status view with its default text and color.
            String status = map.get("status");
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.green));
                tvRechargeStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvRechargeStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvRechargeStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.blue));
                tvRechargeStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvRechargeStatus.setTextColor(getResources().getColor(R.color.gray));
                tvRechargeStatus.setText(R.string.request);
            }

            // The row's click listener gets the operator id, the number view, the status and the
            // recharge id from this entry.
            recentRechargeView.setOnClickListener(new DthHistoryClickListener(DTHActivity.this, operator_id, tvNumber, status, id));
            ViewUtils.applyClickEffect(recentRechargeView);

            rechargeLayout.addView(recentRechargeView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads one operator icon in the background and writes it back into the operators list on
     * the main thread, replacing the entry that has the same id.
     */
    public final class OperatorImageTask extends AsyncTask<Operator, Void, Bitmap> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs doInBackground before
         * onPostExecute, so the value is in place when it is read.
         */
        public Operator operator;

        @Override
        protected Bitmap doInBackground(Operator... paramsArray) {
            Bitmap img = null;

            operator = paramsArray[0];
            // An empty image name skips the network entirely and yields a null bitmap, as does any
            // failure to open or decode the stream.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.operatorImagePath + operator.getImage_name();
                // The URL is operatorImagePath followed by the image name; try-with-resources
                // closes the stream whether decoding succeeds or throws.
                try (InputStream inputStream =
                             FirebasePerfUrlConnection.openStream(new URL(url))) {
                    img = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return img;
        }

        @Override
        protected void onPostExecute(Bitmap img) {
            super.onPostExecute(img);
            // A new Operator carrying the bitmap replaces the old entry, looked up by id in the
            // operators list as it stands at this moment.
            Operator operator1 = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), img);

            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), operator1);

            if (operator1.getOperator_id().equals(operatorIdText.getText().toString().trim())) {

            }
        }
    }

    /**
     * Builds the alternative add-money dialog from the settings flags passed in: each option row
     * shows only when its flag is true, while the VPA row is always hidden and its message
     * blanked.
     */
    @Override
    public void onSettings(Boolean fundRequestStatus, Boolean upiIntentStatus, Boolean paytmStatus, Boolean iciciStatus, Boolean collectPayRequestStatus, Boolean vpaPaymentStatus, String fundRequestMsg, String upiIntentMsg, String paytmMsg, String iciciMsg, Boolean paymentGatewayStatus, String paymentGatewayMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DTHActivity.this);
        LayoutInflater inflater = LayoutInflater.from(DTHActivity.this);
        View dialogView = inflater.inflate(R.layout.add_money_dialog, null);

        RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
        RoundRectView bankLayout = (RoundRectView) dialogView.findViewById(R.id.bank_layout);
        RoundRectView upiAppsLayout = (RoundRectView) dialogView.findViewById(R.id.upi_apps_layout);
        RoundRectView paymentGatewayLayout = (RoundRectView) dialogView.findViewById(R.id.payment_gateway_layout);
        RoundRectView iciciLayout = (RoundRectView) dialogView.findViewById(R.id.icici_layout);
        RoundRectView collectPayLayout = (RoundRectView) dialogView.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpaLayout = (RoundRectView) dialogView.findViewById(R.id.vpa_layout);

        TextView tvUPIMsg = (TextView) dialogView.findViewById(R.id.tvUPIMsg);
        TextView tvUPIAppMsg = (TextView) dialogView.findViewById(R.id.tvUPIAppMsg);
        TextView tvPaymentGatewayMsg = (TextView) dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        TextView tvICICIMsg = (TextView) dialogView.findViewById(R.id.tvICICIMsg);
        TextView tvVPAMsg = (TextView) dialogView.findViewById(R.id.tvVPAMsg);

        tvUPIMsg.setText(fundRequestMsg);
        tvUPIAppMsg.setText(upiIntentMsg);
        tvPaymentGatewayMsg.setText(paymentGatewayMsg);
        tvICICIMsg.setText(iciciMsg);
        // The paytm flag and message are not used when building this dialog.
        tvVPAMsg.setText("");

        if (fundRequestStatus) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }
        if (upiIntentStatus) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }
        if (paymentGatewayStatus) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
        } else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }
        if (iciciStatus) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }
        if (collectPayRequestStatus) {
            collectPayLayout.setVisibility(View.VISIBLE);
        } else {
            collectPayLayout.setVisibility(View.GONE);
        }
        vpaLayout.setVisibility(View.GONE);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(); the payment-gateway row uses
        // DthFundRequestClickListener, and the hidden VPA row only receives a listener built from
        // the dialog.
        upiLayout.setOnClickListener(new AddMoneyClickListener(DTHActivity.this, dialog));
        bankLayout.setOnClickListener(new FundRequestClickListener(DTHActivity.this, dialog));
        upiAppsLayout.setOnClickListener(new SelectUpiAppClickListener(DTHActivity.this, dialog));
        paymentGatewayLayout.setOnClickListener(new DthFundRequestClickListener(DTHActivity.this, dialog));
        iciciLayout.setOnClickListener(new AddMoneyIciciClickListener(DTHActivity.this, dialog));
        collectPayLayout.setOnClickListener(new CollectPayRequestClickListener(DTHActivity.this, dialog));
        vpaLayout.setOnClickListener(new DialogDismissListener(dialog));

        // vpaLayout is left out of the click effect, unlike the rows above it.
        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayLayout);
    }
}
