package com.fennotro.wallet;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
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

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.MyReceiver;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.UPIApp;
import com.fennotro.data.ViewUtils;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The eight preset cards and their label pairs are handled as fixed triples (card, amount label,
 * rupee label), and every reset or select call walks the same eight.
 */
public class AddMoney extends AppCompatActivity implements ResponseListener {

    public LinearLayout upiAppLayout, denominationLayout;
    public EditText amountInput;
    public TextView minAmountText, maxAmountText, upiAppNameView;
    public ImageView upiAppLogo;
    public Button payButton;
    public RoundRectView card500, card1000, card1500, card2000, card3000, card4000, card5000, card10000;
    public TextView rupee500Label, amount500Label;
    public TextView rupee1000Label, amount1000Label;
    public TextView rupee1500Label, amount1500Label;
    public TextView rupee2000Label, amount2000Label;
    public TextView rupee3000Label, amount3000Label;
    public TextView rupee4000Label, amount4000Label;
    public TextView rupee5000Label, amount5000Label;
    public TextView rupee10000Label, amount10000Label;

    /**
     * onResult compares this value against the constants below, so a reply is read by whichever
     * branch matches the state current when it arrives; the values only need to be distinct.
     */
    public Integer requestState = 0;
    public final Integer stateFetchAccount = 3;
    public final Integer stateFetchUpiDetails = 7;
    public final Integer stateInitiatePayment = 5;
    public final Integer stateSuccess = 4;
    public final Integer statePending = 6;
    public final Integer stateSubmitStatus = 9;
    public final Integer stateFetchPaymentModes = 1;

    /**
     * Filled either from the UPIApp extra in onCreate or from the payee-details reply; an empty
     * payeeUpiId makes onPayAmountClick refuse to start a payment.
     */
    public String payeeUpiId = "";
    public String payeeName = "";
    public String accountId = "";
    /**
     * Kept as the server sent them and parsed as doubles only at validation time; text that will
     * not parse counts as 0, and a max of 0 turns off the upper-bound check.
     */
    public String minAmount = "";
    public String maxAmount = "";
    /**
     * Set to the current user's id, a dot and the remark reply. It goes into the link as tn, is
     * sent as the remark, and stands in for a missing approval reference.
     */
    public String transactionRef = "";

    /**
     * Static, so the value is read by showStatusDialog and by every fund request whichever
     * instance of this activity is running.
     */
    public static String upiAppName = "";
    public static Drawable upiAppIcon;

    /**
     * Null unless the activity was started with a UPIApp extra. When set, it selects payment mode
     * "2" instead of "1" and restricts the payment intent to that app's package.
     */
    public UPIApp selectedUpiApp = null;
    /**
     * When true, each fund request also carries fund_request_type "2".
     */
    public Boolean isDmtRequest = false;

    /**
     * Single callback for every request this activity sends. It branches on requestState, and the
     * first three states each set the next state and send the next request.
     */
    @Override
    public final void onResult(String result, boolean isJSONArray) {
        // Payee-details reply. A parse error is only printed, so the fields keep their earlier
        // values and the chain still moves on to the lock-limit request.
        if (requestState.compareTo(stateFetchAccount) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                jsonObject.getString("name");
                payeeName = jsonObject.getString("ac_holder_name");
                payeeUpiId = jsonObject.getString("upi_id");
                accountId = jsonObject.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The state changes before send so that the limits reply lands in the next branch and
            // not back in this one.
            requestState = stateFetchUpiDetails;
            HashMap<String, String> hashMap = new HashMap<>();
            ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                    ApiUrls.GET_FUND_LOCK_LIMITS, hashMap, AddMoney.this, true);
            apiRequestTask.send();
        } else if (requestState.compareTo(stateFetchUpiDetails) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                BigDecimal amt;
                try {
                    amt = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    amt = BigDecimal.ZERO;
                }
                // stripTrailingZeros with toPlainString shows "500.00" as "500" and "0.0" as "0",
                // never in exponent form.
                minAmount = amt.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shown at once as a provisional minimum, which the payment-mode reply may overwrite.
            minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
            requestState = stateFetchPaymentModes;
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("customer_type", AppUtils.encrypt(AppUtils.currentUser.getType()));
            ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                    ApiUrls.PAYMENT_MODE_LIMITS, hashMap, AddMoney.this, true);
            apiRequestTask.send();
        } else if (requestState.compareTo(stateInitiatePayment) == 0) {
            if (result.equals(ResultCodes.ERROR.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_remark));
            } else {
                // For example a user id of 42 and a reply of R1 give the reference "42.R1".
                transactionRef = AppUtils.currentUser.getId() + "." + result;
                String amt = FormFields.trimmedText(amountInput);
                String uId = payeeUpiId;
                String uname = payeeName;
                String uref = transactionRef;
                // The amount is sent with two decimals, rounded half-up: "1500" becomes "1500.00"
                // and "99.995" becomes "100.00".
                String amount = new BigDecimal(amt).setScale(2, RoundingMode.HALF_UP).toPlainString();
                // A millisecond timestamp used as tr, separate from the tn reference that carries
                // transactionRef.
                String trId = Long.toString(System.currentTimeMillis());
                // The Uri builder encodes each query value, so payee names with spaces or symbols
                // are passed through intact.
                Uri uri = Uri.parse("upi://pay").buildUpon()
                        .appendQueryParameter("mode", "04")
                        .appendQueryParameter("pa", uId)
                        .appendQueryParameter("pn", uname)
                        .appendQueryParameter("orgid", "000000")
                        .appendQueryParameter("tr", trId)
                        .appendQueryParameter("tn", uref)
                        .appendQueryParameter("am", amount)
                        .appendQueryParameter("cu", "INR")
                        .build();
                // the receiver is told which app was picked in the chooser
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver.class),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT);
                Intent payIntent = new Intent();
                payIntent.setAction(Intent.ACTION_VIEW);
                payIntent.setData(uri);
                // With an app chosen the intent can only open that package; without one, every
                // installed handler of upi links may be offered.
                UPIApp app = selectedUpiApp;
                if (app != null) {
                    payIntent.setPackage(app.getAppPackageName());
                }
                Intent chooser = Intent.createChooser(payIntent,
                        getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());
                // When no activity can handle the chooser, only a toast is shown and nothing is
                // sent to the server.
                if (chooser.resolveActivity(getPackageManager()) != null) {
                    // Request code 0 is the one onActivityResult checks for.
                    startActivityForResult(chooser, 0);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        } else if (requestState.compareTo(stateSuccess) == 0) {
            if (result.equals(ResultCodes.SUCCESS.toString()))
                showStatusDialog(getResources().getString(R.string.money_added_to_wallet_successfully), "SUCCESS");
            else if (result.equals(ResultCodes.FAILED.toString()))
                showStatusDialog(getResources().getString(R.string.failed_to_add_money_to_wallet), "FAILED");
        } else if (requestState.compareTo(statePending) == 0) {
            if (result.equals(ResultCodes.SUCCESS.toString()))
                showStatusDialog(getResources().getString(R.string.txn_pending), "PENDING");
            else if (result.equals(ResultCodes.FAILED.toString()))
                showStatusDialog(getResources().getString(R.string.txn_pending_1), "PENDING");
        } else if (requestState.compareTo(stateSubmitStatus) == 0) {
            if (result.equals(ResultCodes.SUCCESS.toString()) || result.equals(ResultCodes.FAILED.toString()))
                showStatusDialog(getResources().getString(R.string.txn_failed), "FAILED");
        } else if (requestState.compareTo(stateFetchPaymentModes) == 0) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String paymentMode = object.getString("payment_mode");
                    String min = object.getString("min_amount");
                    String max = object.getString("max_amount");
                    boolean match = selectedUpiApp != null
                            ? paymentMode.equals(String.valueOf(2))
                            : paymentMode.equals(String.valueOf(1));
                    if (match) { minAmount = min; maxAmount = max; break; }
                }
            } catch (Exception e) { e.printStackTrace(); }
            minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
            maxAmountText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    /**
     * Reports a payment that was not a success or submitted. It sends the same fields, in the same
     * order, as the success path in handlePaymentResponse, but passes "3" with the txn_status key
     * where those paths pass "1" and "2".
     */
    public final void submitTransferDetails(String bankRef, String upiTxnId, String upiRef) {
        HashMap<String, String> hashMap = new HashMap<>();
        FormFields.putEncrypted(accountId, hashMap, "to_bank", bankRef, "utr_number");
        hashMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
        hashMap.put("upi_txn_id", AppUtils.encrypt(upiTxnId));
        hashMap.put("upi_ref_id", AppUtils.encrypt(upiRef));
        FormFields.putEncrypted(transactionRef, hashMap, "remark", "3", "txn_status");
        hashMap.put("upi_app_name", AppUtils.encrypt(upiAppName));
        if (isDmtRequest) hashMap.put("fund_request_type", AppUtils.encrypt("2"));
        // With this state, either reply from the server opens the failed dialog.
        requestState = stateSubmitStatus;
        ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                ApiUrls.UPI_FUND_REQUEST, hashMap, AddMoney.this, true);
        apiRequestTask.send();
    }

    /**
     * Resets all eight cards before highlighting one, so at most one card is ever highlighted,
     * whichever card was highlighted before.
     */
    private void selectDenomination(RoundRectView selectedCard, TextView selectedAmount, TextView selectedRupee) {
        resetDenomination(card500, amount500Label, rupee500Label);
        resetDenomination(card1000, amount1000Label, rupee1000Label);
        resetDenomination(card1500, amount1500Label, rupee1500Label);
        resetDenomination(card2000, amount2000Label, rupee2000Label);
        resetDenomination(card3000, amount3000Label, rupee3000Label);
        resetDenomination(card4000, amount4000Label, rupee4000Label);
        resetDenomination(card5000, amount5000Label, rupee5000Label);
        resetDenomination(card10000, amount10000Label, rupee10000Label);
        highlightDenomination(selectedCard, selectedAmount, selectedRupee);
    }

    /**
     * Card border and both labels share one accent colour so the selection reads as a single unit.
     */
    public final void highlightDenomination(RoundRectView card, TextView amount, TextView rupee) {
        card.setBorderColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
        amount.setTextColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
        rupee.setTextColor(ContextCompat.getColor(AddMoney.this, R.color.color_2));
    }

    /**
     * Restores a card to black; used both when clearing all cards and before highlighting another
     * one.
     */
    public final void resetDenomination(RoundRectView card, TextView amount, TextView rupee) {
        card.setBorderColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
        amount.setTextColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
        rupee.setTextColor(ContextCompat.getColor(AddMoney.this, android.R.color.black));
    }

    /**
     * Builds a non-cancelable dialog that echoes the payee, amount and app. The status string
     * picks the icon, and any value other than SUCCESS, FAILED or PENDING leaves the layout's
     * default icon.
     */
    public final void showStatusDialog(String message, String status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_status_dialog, null);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
        TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
        TextView tvAppName = dialogView.findViewById(R.id.tvAppName);
        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
        ImageView ivAppIcon = dialogView.findViewById(R.id.ivAppIcon);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        tvMessage.setText(message);
        if (status.equals("SUCCESS")) ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        else if (status.equals("FAILED")) ivOperator.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        else if (status.equals("PENDING")) ivOperator.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        tvPayeeName.setText(payeeName);
        tvUPIID.setText(payeeUpiId);
        tvAmount.setText(amountInput.getText().toString().trim());
        tvAppName.setText(upiAppName);
        ivAppIcon.setImageDrawable(upiAppIcon);
        // Since the dialog cannot be cancelled, its OK button is the only way out, and it also
        // finishes the activity.
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                AddMoney.this.finish();
            }
        });
        ViewUtils.styleButton(btnOk);
    }

    /**
     * Binds the views, then starts the request chain. Its first state depends on whether a UPIApp
     * extra was passed in.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        minAmountText = findViewById(R.id.text1);
        payButton = findViewById(R.id.btnPayAmount);
        upiAppLayout = findViewById(R.id.upiAppLayout);
        upiAppLogo = findViewById(R.id.ivAppLogo);
        upiAppNameView = findViewById(R.id.tvAppName);
        denominationLayout = findViewById(R.id.denominationLayout);
        card500 = findViewById(R.id.view500);
        card1000 = findViewById(R.id.view1000);
        card1500 = findViewById(R.id.view1500);
        card2000 = findViewById(R.id.view2000);
        card3000 = findViewById(R.id.view3000);
        card4000 = findViewById(R.id.view4000);
        card5000 = findViewById(R.id.view5000);
        card10000 = findViewById(R.id.view10000);
        rupee500Label = findViewById(R.id.tvRupee500);
        amount500Label = findViewById(R.id.tvAmount500);
        rupee1000Label = findViewById(R.id.tvRupee1000);
        amount1000Label = findViewById(R.id.tvAmount1000);
        rupee1500Label = findViewById(R.id.tvRupee1500);
        amount1500Label = findViewById(R.id.tvAmount1500);
        rupee2000Label = findViewById(R.id.tvRupee2000);
        amount2000Label = findViewById(R.id.tvAmount2000);
        rupee3000Label = findViewById(R.id.tvRupee3000);
        amount3000Label = findViewById(R.id.tvAmount3000);
        rupee4000Label = findViewById(R.id.tvRupee4000);
        amount4000Label = findViewById(R.id.tvAmount4000);
        rupee5000Label = findViewById(R.id.tvRupee5000);
        amount5000Label = findViewById(R.id.tvAmount5000);
        rupee10000Label = findViewById(R.id.tvRupee10000);
        amount10000Label = findViewById(R.id.tvAmount10000);
        maxAmountText = findViewById(com.github.appintro.R.id.text2);

        // Both panels start hidden; upiAppLayout is shown only when a UPIApp extra is present.
        upiAppLayout.setVisibility(View.GONE);
        denominationLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // An extra that is present but null leaves selectedUpiApp null and sends no request at
        // all, so the limits stay empty.
        if (intent.hasExtra("UPIApp")) {
            selectedUpiApp = (UPIApp) intent.getSerializableExtra("UPIApp");
            if (selectedUpiApp != null) {
                upiAppLayout.setVisibility(View.VISIBLE);
                upiAppNameView.setText(selectedUpiApp.getAppName());
                AppUtils.loadAppImage(this, upiAppLogo, selectedUpiApp.getAppLogo());
                selectedUpiApp.getBankName();
                // Payee details come from the extra, so the payee request is skipped and the chain
                // starts at the lock-limit step.
                payeeName = selectedUpiApp.getAcHolderName();
                payeeUpiId = selectedUpiApp.getUpiId();
                accountId = selectedUpiApp.getBankId();
                requestState = stateFetchUpiDetails;
                HashMap<String, String> apiHashMap = new HashMap<>();
                ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                        ApiUrls.GET_FUND_LOCK_LIMITS, apiHashMap, AddMoney.this, true);
                apiRequestTask.send();
            }
        } else {
            // Without an app extra, the payee is fetched from the server first.
            requestState = stateFetchAccount;
            ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                    ApiUrls.GET_UPI_PAYEE_DETAILS, new HashMap<>(), AddMoney.this, true);
            apiRequestTask.send();
        }

        // Keeps the card highlight in step with the typed amount. Because the text is compared as
        // a number, "500.0" and "0500" both highlight the 500 card.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                String amtStr = FormFields.trimmedText(amountInput);
                Double amt;
                // Empty or non-numeric text counts as 0, which matches no card and clears every
                // highlight.
                try { amt = Double.parseDouble(amtStr); } catch (Exception e) { amt = 0.0; }
                if (amt.compareTo(500.0) == 0) selectDenomination500();
                else if (amt.compareTo(1000.0) == 0) selectDenomination1000();
                else if (amt.compareTo(1500.0) == 0) selectDenomination1500();
                else if (amt.compareTo(2000.0) == 0) selectDenomination2000();
                else if (amt.compareTo(3000.0) == 0) selectDenomination3000();
                else if (amt.compareTo(4000.0) == 0) selectDenomination4000();
                else if (amt.compareTo(5000.0) == 0) selectDenomination5000();
                else if (amt.compareTo(10000.0) == 0) selectDenomination10000();
                else resetAllDenominations();
            }
        });

        // Read after the request chain has already started, but it is only used later when a fund
        // request is built.
        if (intent.hasExtra("isDMT")) isDmtRequest = intent.getBooleanExtra("isDMT", false);
        ViewUtils.styleButton(payButton);
    }

    /**
     * Called by the amount watcher when the typed value matches none of the eight presets.
     */
    private void resetAllDenominations() {
        resetDenomination(card500, amount500Label, rupee500Label);
        resetDenomination(card1000, amount1000Label, rupee1000Label);
        resetDenomination(card1500, amount1500Label, rupee1500Label);
        resetDenomination(card2000, amount2000Label, rupee2000Label);
        resetDenomination(card3000, amount3000Label, rupee3000Label);
        resetDenomination(card4000, amount4000Label, rupee4000Label);
        resetDenomination(card5000, amount5000Label, rupee5000Label);
        resetDenomination(card10000, amount10000Label, rupee10000Label);
    }

    /**
     * Checks run in order and stop at the first failure. With min "100" and max "25000", an amount
     * of "50" shows the minimum error, "30000" shows the maximum error, and "abc" or "0" asks for
     * an amount.
     */
    public void onPayAmountClick(View view) {
        String amtStr = FormFields.trimmedText(amountInput);
        Double amt, min, max;
        try{ amt = Double.parseDouble(amtStr); }catch (Exception e){ amt = 0.0; }
        // An empty or unparsable minimum becomes 0, so any positive amount passes the lower check.
        try{ min = Double.parseDouble(minAmount); }catch (Exception e){ min = 0.0; }
        try{ max = Double.parseDouble(maxAmount); }catch (Exception e){ max = 0.0; }

        boolean isValid;
        if (amt.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amt.compareTo(min) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (max.compareTo(0.0) > 0 && amt.compareTo(max) > 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_6, maxAmount));
            amountInput.requestFocus();
        } else if (payeeUpiId.equals("")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.payee_details_not_found));
        } else isValid = true;

        if (isValid) {
            // Valid input only requests a remark; the payment intent is built when that reply
            // reaches onResult.
            requestState = stateInitiatePayment;
            ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                    ApiUrls.GET_PAYMENT_REMARK, new HashMap<>(), AddMoney.this, true);
            apiRequestTask.send();
        }
    }

    /**
     * setText fires the amount watcher, which already picks the matching card. The explicit select
     * still highlights the card if the label text does not parse as a number.
     */
    public void on500Click(View view){ amountInput.setText(amount500Label.getText().toString().trim()); selectDenomination500(); }
    public void on1000Click(View view){ amountInput.setText(amount1000Label.getText().toString().trim()); selectDenomination1000(); }
    public void on1500Click(View view){ amountInput.setText(amount1500Label.getText().toString().trim()); selectDenomination1500(); }
    public void on2000Click(View view){ amountInput.setText(amount2000Label.getText().toString().trim()); selectDenomination2000(); }
    public void on3000Click(View view){ amountInput.setText(amount3000Label.getText().toString().trim()); selectDenomination3000(); }
    public void on4000Click(View view){ amountInput.setText(amount4000Label.getText().toString().trim()); selectDenomination4000(); }
    public void on5000Click(View view){ amountInput.setText(amount5000Label.getText().toString().trim()); selectDenomination5000(); }
    public void on10000Click(View view){ amountInput.setText(amount10000Label.getText().toString().trim()); selectDenomination10000(); }

    public final void selectDenomination500(){ selectDenomination(card500, amount500Label, rupee500Label); }
    public final void selectDenomination1000(){ selectDenomination(card1000, amount1000Label, rupee1000Label); }
    public final void selectDenomination1500(){ selectDenomination(card1500, amount1500Label, rupee1500Label); }
    public final void selectDenomination2000(){ selectDenomination(card2000, amount2000Label, rupee2000Label); }
    public final void selectDenomination3000(){ selectDenomination(card3000, amount3000Label, rupee3000Label); }
    public final void selectDenomination4000(){ selectDenomination(card4000, amount4000Label, rupee4000Label); }
    public final void selectDenomination5000(){ selectDenomination(card5000, amount5000Label, rupee5000Label); }
    public final void selectDenomination10000(){ selectDenomination(card10000, amount10000Label, rupee10000Label); }

    /**
     * Only results from the chooser (request code 0) with RESULT_OK or code 11 are handled; any
     * other result reports nothing to the server.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                // Missing data is replaced by "nothing", which has no '=' and therefore ends in
                // the failed-transfer report.
                if (data != null) {
                    String trxt = data.getStringExtra("response");
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add(trxt);
                    handlePaymentResponse(dataList);
                } else {
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    handlePaymentResponse(dataList);
                }
            }
        }
    }

    /**
     * Parses an ampersand-separated key=value response with case-insensitive keys. For example
     * "txnId=T1&Status=SUCCESS&ApprovalRefNo=A9&txnRef=R2" gives payStatus "success", upiTxnId
     * "T1", upiRefId "A9" and txnRef "R2".
     */
    public final void handlePaymentResponse(ArrayList<String> dataList) {
        String payStatus = "";
        String upiRefId = "";
        String upiTxnId = "";
        String txnRef = "";
        String rawData = "";
        String failureResponse = "";

        // A null response string becomes "discard", which likewise has no '=' and falls through to
        // the failure path.
        if (dataList.get(0) == null) rawData = "discard";
        else rawData = dataList.get(0);

        String[] response = rawData.split("&");
        for (int i = 0; i < response.length; i++) {
            // Only the part before the second '=' is kept, so a value that itself contains '=' is
            // cut short.
            String[] equalStr = response[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) payStatus = equalStr[1].toLowerCase();
                else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) upiRefId = equalStr[1];
                else if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) txnRef = equalStr[1];
                else if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) upiTxnId = equalStr[1];
            } else failureResponse = "Payment cancelled by user.";
        }

        // The literal text "null" is treated as an absent value.
        if (upiRefId.equals(null) || upiRefId.equals("null")) upiRefId = "";
        if (upiTxnId.equals(null) || upiTxnId.equals("null")) upiTxnId = "";
        if (txnRef.equals(null) || txnRef.equals("null")) txnRef = "";
        // Without an approval reference, the payment's own transactionRef is sent in its place.
        if (upiRefId.equals("")) upiRefId = transactionRef;

        // Success: the fund request is sent with the success state, whose reply opens the SUCCESS
        // or FAILED dialog.
        if (payStatus.equals("success")) {
            HashMap<String, String> hashMap = new HashMap<>();
            FormFields.putEncrypted(accountId, hashMap, "to_bank", upiRefId, "utr_number");
            hashMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            hashMap.put("upi_txn_id", AppUtils.encrypt(upiTxnId));
            hashMap.put("upi_ref_id", AppUtils.encrypt(txnRef));
            FormFields.putEncrypted(transactionRef, hashMap, "remark", "1", "txn_status");
            hashMap.put("upi_app_name", AppUtils.encrypt(upiAppName));
            if (isDmtRequest) hashMap.put("fund_request_type", AppUtils.encrypt("2"));
            requestState = stateSuccess;
            ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                    ApiUrls.UPI_FUND_REQUEST, hashMap, AddMoney.this, true);
            apiRequestTask.send();
        } else if (payStatus.equals("submitted")) {
            HashMap<String, String> hashMap = new HashMap<>();
            FormFields.putEncrypted(accountId, hashMap, "to_bank", upiRefId, "utr_number");
            hashMap.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            hashMap.put("upi_txn_id", AppUtils.encrypt(upiTxnId));
            hashMap.put("upi_ref_id", AppUtils.encrypt(txnRef));
            FormFields.putEncrypted(transactionRef, hashMap, "remark", "2", "txn_status");
            hashMap.put("upi_app_name", AppUtils.encrypt(upiAppName));
            if (isDmtRequest) hashMap.put("fund_request_type", AppUtils.encrypt("2"));
            requestState = statePending;
            ApiRequestTask apiRequestTask = new ApiRequestTask(AddMoney.this, AddMoney.this,
                    ApiUrls.UPI_FUND_REQUEST, hashMap, AddMoney.this, true);
            apiRequestTask.send();
        } else {
            if (!payStatus.equals("failure")) {
                "Payment cancelled by user.".equals(failureResponse);
            }
            // failed, cancelled or unknown outcome is reported as a failed transfer
            submitTransferDetails(upiRefId, upiTxnId, txnRef);
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
