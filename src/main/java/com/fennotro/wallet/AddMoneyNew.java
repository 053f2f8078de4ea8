/*
 * Collects an amount to add to a wallet, checks it against minimum and maximum labels taken from a
 * PaymentOption extra, and starts one of several top-up flows chosen by that option's id. Some
 * flows hand the amount to another activity and close this screen. Others chain server requests
 * whose replies all reach onResult, where the shared requestStep field tells which reply has
 * arrived. Flows that launch a UPI app or a checkout screen come back through onActivityResult by
 * request code. UPI results are parsed for a status and reported to the server, and that reply
 * opens a status dialog. Fields such as payeeName, payeeUpiId, bankId, transactionRemark and the
 * amount text are shared by every later step, so they must stay unchanged between launching a
 * payment and reporting it.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.payment_gateway.razorpay.RazorpayCheckoutOpener;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.MyReceiver1;
import com.fennotro.data.PaymentOption;
import com.fennotro.data.QrRequestHandler;
import com.fennotro.data.ResponseHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.StatusCallback;
import com.fennotro.data.UPIApp;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;
import com.fennotro.payment_gateway.payumoney.PayUMoneyPayment;
import com.fennotro.payment_gateway.razorpay.RazorpayAddMoneyUPI;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import payment.PaymentCallback;
import androidx.core.content.ContextCompat;
import app.listeners.StringCallback;
import app.core.RequestHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONObject;

/**
 * The activity passes itself as the listener to every request helper and payment screen it starts.
 * Every ApiRequestTask reply therefore lands in the single onResult method, so requestStep has to
 * be set before each send for the reply to be routed correctly.
 */
public class AddMoneyNew extends AppCompatActivity implements ResponseListener, ValueCallback, StatusCallback, PaymentCallback, StringCallback, PaymentResultWithDataListener {
    /**
     * This class never assigns this static field, only reads it: it is shown in the status dialog
     * and sent encrypted as upi_app_name with each payment report.
     */
    public static String upiAppName = "";
    /**
     * This class only reads it, for the app icon in the status dialog; while it is null,
     * setImageDrawable leaves that icon empty.
     */
    public static Drawable appIcon;

    public TextInputEditText txtAmount;
    /**
     * Each preset chip has a rupee-sign label and an amount label, and the two are always
     * recoloured together with the chip's border. The amount label's text is also what a chip
     * click copies into txtAmount.
     */
    public TextView tvRupee500,tvRupee1000,tvAmount500,tvAmount1000,tvRupee1500,tvAmount1500,tvRupee2000,tvAmount2000,tvRupee3000,tvAmount3000,tvRupee4000,tvAmount4000,tvRupee5000,tvAmount5000,tvRupee10000,tvAmount10000;
    /**
     * Chip containers whose border colour shows which preset matches the typed amount.
     */
    public RoundRectView view500,view1000,view1500,view2000,view3000,view4000,view5000,view10000;
    public Button btnAddMoney;
    public TextView tvWalletBalance,tvTitle,tvMessage;
    public ImageView ivIcon;
    /**
     * These labels also act as storage: onAddMoneyClick parses their text back into numbers to
     * validate the amount.
     */
    public TextView tvMinimumAmount, tvMaximumAmount;
    public LinearLayout instructionsLayout;

    /**
     * Set only when the launching intent carries all four extras checked in onCreate. Its id
     * chooses the flow in onAddMoneyClick and the checkout flags in onText.
     */
    public PaymentOption paymentOption;

    /**
     * For options 7 to 11, these ids are compared with paymentOption.getApi_id() to choose a
     * gateway.
     */
    public String payuApiId = "", razorpayApiId = "";

    // Tells onResult which server request the incoming response belongs to
    public Integer requestStep = 0;
    /**
     * The step values 1 to 7 are distinct, and onResult compares them with compareTo, so it
     * matches by value rather than by Integer identity.
     */
    public final Integer stepFetchUpiApp = 1;
    public final Integer stepFetchAccount = 2;
    public final Integer stepWalletSuccess = 3;
    public final Integer stepPending = 4;
    public final Integer stepFailed = 5;
    public final Integer stepRazorpay = 6;
    public final Integer stepUpiIntent = 7;
    /**
     * For option 1 the payee fields are filled from the bank-account reply, and for option 2 from
     * the UPIApp returned by SelectUPIApp. They feed the UPI link, the status dialog and the
     * to_bank value of every payment report. transactionRemark is built in onResult and also
     * stands in for a missing approval reference.
     */
    public String payeeUpiId = "", payeeName = "", bankId = "", transactionRemark = "";
    /**
     * Assigned only from the SelectUPIApp result. While it is non-null, the UPI link intent is
     * limited to that app's package.
     */
    public UPIApp selectedUpiApp = null;

    /**
     * Binds every view, copies the chosen option into the header labels, keeps the chips in step
     * with typed text, and starts the wallet-balance request.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_new);

        // The SDK is initialised with the application context on every creation, before any later
        // checkout that onOrderCreated may start.
        PaytmSDK.init(getApplication());

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtAmount = findViewById(R.id.txtAmount);
        view500 = findViewById(R.id.view500);
        view1000 = findViewById(R.id.view1000);
        view1500 = findViewById(R.id.view1500);
        view2000 = findViewById(R.id.view2000);
        view3000 = findViewById(R.id.view3000);
        view4000 = findViewById(R.id.view4000);
        view5000 = findViewById(R.id.view5000);
        view10000 = findViewById(R.id.view10000);
        tvRupee500 = findViewById(R.id.tvRupee500);
        tvAmount500 = findViewById(R.id.tvAmount500);
        tvRupee1000 = findViewById(R.id.tvRupee1000);
        tvAmount1000 = findViewById(R.id.tvAmount1000);
        tvRupee1500 = findViewById(R.id.tvRupee1500);
        tvAmount1500 = findViewById(R.id.tvAmount1500);
        tvRupee2000 = findViewById(R.id.tvRupee2000);
        tvAmount2000 = findViewById(R.id.tvAmount2000);
        tvRupee3000 = findViewById(R.id.tvRupee3000);
        tvAmount3000 = findViewById(R.id.tvAmount3000);
        tvRupee4000 = findViewById(R.id.tvRupee4000);
        tvAmount4000 = findViewById(R.id.tvAmount4000);
        tvRupee5000 = findViewById(R.id.tvRupee5000);
        tvAmount5000 = findViewById(R.id.tvAmount5000);
        tvRupee10000 = findViewById(R.id.tvRupee10000);
        tvAmount10000 = findViewById(R.id.tvAmount10000);
        btnAddMoney = findViewById(R.id.btnAddMoney);
        tvWalletBalance = findViewById(R.id.tvWalletBalance);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        ivIcon = findViewById(R.id.ivIcon);
        tvMinimumAmount = findViewById(R.id.tvMinimumAmount);
        tvMaximumAmount = findViewById(R.id.tvMaximumAmount);

        instructionsLayout = findViewById(R.id.instructionsLayout);
        // Instructions start hidden and are shown below only for some option ids.
        instructionsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All four extras must be present. If any is missing, the labels keep their layout text
        // and paymentOption stays null.
        if (intent.hasExtra("PaymentOption") && intent.hasExtra("paytm_api") && intent.hasExtra("payu_api") && intent.hasExtra("razorpay_api")) {
            paymentOption = (PaymentOption) intent.getSerializableExtra("PaymentOption");
            intent.getStringExtra("paytm_api");
            payuApiId = intent.getStringExtra("payu_api");
            razorpayApiId = intent.getStringExtra("razorpay_api");

            tvTitle.setText(paymentOption.getTitle());
            tvMessage.setText(paymentOption.getMessage());
            ivIcon.setImageResource(paymentOption.getIcon());
            // Whatever text is set here is what validation later parses. A value such as "100"
            // becomes 100.0, while text that is not a number becomes 0.
            tvMinimumAmount.setText(paymentOption.getMin_amt());
            tvMaximumAmount.setText(paymentOption.getMax_amt());

            // Ids 1, 2, 3, 5, 9, 12 and 14 reveal the instructions panel; every other id leaves it
            // hidden.
            switch (paymentOption.getId()) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 9:
                case 12:
                case 14:
                    instructionsLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Keeps the chip highlight in step with the typed amount. Chip clicks call setText, which
        // also fires this watcher before the click handler styles the chip again, so the chip ends
        // up styled the same way either way.
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                Double amount;
                // Empty or non-numeric text makes parsing throw, so the amount becomes 0. Zero
                // matches no preset, and all chips end up unselected.
                String amountString = FormFields.trimmedText(txtAmount);

                try {
                    amount = Double.parseDouble(amountString);
                } catch (Exception e) {
                    amount = (double) 0;
                }

                // Matching is on the parsed value, not the text. For example, "500", "500.0" and
                // "0500" all select the 500 chip, while "500.5" selects none.
                if (amount.compareTo((double) 500) == 0) {
                    selectAmount500();
                } else if (amount.compareTo((double) 1000) == 0) {
                    selectAmount1000();
                } else if (amount.compareTo((double) 1500) == 0) {
                    selectAmount1500();
                } else if (amount.compareTo((double) 2000) == 0) {
                    selectAmount2000();
                } else if (amount.compareTo((double) 3000) == 0) {
                    selectAmount3000();
                } else if (amount.compareTo((double) 4000) == 0) {
                    selectAmount4000();
                } else if (amount.compareTo((double) 5000) == 0) {
                    selectAmount5000();
                } else if (amount.compareTo((double) 10000) == 0) {
                    selectAmount10000();
                } else {
                    setUnselectedStyle(view500, tvAmount500, tvRupee500);
                    setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
                    setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
                    setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
                    setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
                    setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
                    setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
                    setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
                }
            }
        });

        // Sends a request with this activity as context and every listener, and FALSE and 6 as
        // further arguments. The ValueCallback method onValue writes a balance string into
        // tvWalletBalance.
        new RequestHandler(this, this, this, Boolean.FALSE, 6).sendRequest();

        ViewUtils.styleButton(btnAddMoney);
    }

    /**
     * Click handler for the add button. It parses the amount and both limits, rejects bad input
     * with an error on the field, and otherwise dispatches on the option id. For example, with
     * minimum "100" and maximum "5000", an amount of 50 gets the minimum error, 6000 gets the
     * maximum error and 1000 passes. If the maximum label is not numeric it parses as 0, and every
     * positive amount is then rejected as above the maximum.
     */
    public void onAddMoneyClick(View view) {
        Double amount, minimumAmount, maximumAmount;
        String amountString;
        Boolean isValidate = true;
        amountString = FormFields.trimmedText(txtAmount);

        try {
            amount = Double.parseDouble(amountString);
        } catch (Exception e) {
            amount = (double) 0;
        }
        try {
            minimumAmount = Double.parseDouble(tvMinimumAmount.getText().toString().trim());
        } catch (Exception e) {
            minimumAmount = (double) 0;
        }
        try {
            maximumAmount = Double.parseDouble(tvMaximumAmount.getText().toString().trim());
        } catch (Exception e) {
            maximumAmount = (double) 0;
        }

        // The non-positive check comes first, so the minimum and maximum messages only ever appear
        // for positive amounts. Only the first failing rule sets an error.
        if (amount.compareTo((double) 0) <= 0) {
            isValidate = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (amount.compareTo(minimumAmount) < 0) {
            isValidate = false;
            txtAmount.setError("Minimum amount to be added to wallet is ₹ " + tvMinimumAmount.getText().toString().trim());
            txtAmount.requestFocus();
        } else if (amount.compareTo(maximumAmount) > 0) {
            isValidate = false;
            txtAmount.setError("Maximum amount to be added to wallet is ₹ " + tvMaximumAmount.getText().toString().trim());
            txtAmount.requestFocus();
        }

        // Any option id not listed here, such as 13, does nothing after validation passes.
        if (isValidate) {
            switch (paymentOption.getId()) {
                case 1:
                    // The step must be set before sending. onResult then reads the account from
                    // the reply and chains to the account-details request.
                    requestStep = stepFetchAccount;
                    new ApiRequestTask(this, this, ApiUrls.bankAccountsUrl, new HashMap<>(), this, Boolean.TRUE).send();
                    break;
                case 2:
                    // SelectUPIApp returns under request code 1234. onActivityResult then fills
                    // the payee fields from the chosen app and continues with the same
                    // account-details request that option 1 uses.
                    Intent intent = new Intent(this, SelectUPIApp.class);
                    intent.putExtra("isOptionsView", true);
                    startActivityForResult(intent, 1234);
                    break;
                case 3:
                    // The trimmed amount and "1" are passed to the handler with this activity as
                    // its listener, and requestStep is left unchanged.
                    QrRequestHandler qrRequestHandler = new QrRequestHandler(this, this, FormFields.trimmedText(txtAmount), "1", this, Boolean.TRUE);
                    qrRequestHandler.sendRequest();
                    break;
                case 4:
                    // Options 4, 5, 6 and 12 pass the amount text as the "Amount" extra to another
                    // screen and finish this one, so nothing comes back here.
                    Intent qrIntent = new Intent(this, QRActivity.class);
                    qrIntent.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(qrIntent);
                    finish();
                    break;
                case 5:
                    Intent collectPayIntent = new Intent(this, CollectPayRequest.class);
                    collectPayIntent.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(collectPayIntent);
                    finish();
                    break;
                case 6:
                    Intent fundRequestIntent = new Intent(this, FundRequest.class);
                    fundRequestIntent.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(fundRequestIntent);
                    finish();
                    break;
                case 7:
                    // Options 7 to 11 share one rule. If the api id matches payuApiId, PayU wins,
                    // and it is checked first, so it also wins when both ids are equal. If it
                    // matches razorpayApiId, the Razorpay path runs. Otherwise the option id is
                    // sent to the server as the payment mode.
                    if (paymentOption.getApi_id().equals(payuApiId)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, FormFields.trimmedText(txtAmount), 7);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiId)) {
                        // The Razorpay checkout itself is opened in onText, which builds it only
                        // for option ids 7 to 11.
                        requestPaymentAmount();
                    } else {
                        submitPaymentMode(7);
                    }
                    break;
                case 8:
                    if (paymentOption.getApi_id().equals(payuApiId)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, FormFields.trimmedText(txtAmount), 8);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiId)) {
                        requestPaymentAmount();
                    } else {
                        submitPaymentMode(8);
                    }
                    break;
                case 9:
                    if (paymentOption.getApi_id().equals(payuApiId)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, FormFields.trimmedText(txtAmount), 9);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiId)) {
                        requestPaymentAmount();
                    } else {
                        submitPaymentMode(9);
                    }
                    break;
                case 10:
                    if (paymentOption.getApi_id().equals(payuApiId)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, FormFields.trimmedText(txtAmount), 10);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiId)) {
                        requestPaymentAmount();
                    } else {
                        submitPaymentMode(10);
                    }
                    break;
                case 11:
                    if (paymentOption.getApi_id().equals(payuApiId)) {
                        PayUMoneyPayment payUMoneyPayment = new PayUMoneyPayment(this, this, FormFields.trimmedText(txtAmount), 11);
                        payUMoneyPayment.requestPaymentParams();
                    } else if (paymentOption.getApi_id().equals(razorpayApiId)) {
                        requestPaymentAmount();
                    } else {
                        submitPaymentMode(11);
                    }
                    break;
                case 12:
                    Intent razorpayIntent = new Intent(this, RazorpayAddMoneyUPI.class);
                    razorpayIntent.putExtra("Amount", txtAmount.getText().toString().trim());
                    startActivity(razorpayIntent);
                    finish();
                    break;
                case 14:
                    // The server builds the UPI link. onResult's stepUpiIntent branch parses the
                    // reply as a URI and opens a chooser under request code 8888.
                    requestStep = stepUpiIntent;
                    HashMap<String, String> map = new HashMap<>();
                    // Like every value this class sends, the amount is passed through
                    // AppUtils.encrypt.
                    map.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
                    new ApiRequestTask(this, this, ApiUrls.upiIntentUrl, map, this, Boolean.TRUE).send();
                    break;
            }
        }
    }

    /**
     * Sends the entered amount and the option id as payment_mode, both encrypted, leaving
     * requestStep unchanged.
     */
    public final void submitPaymentMode(int paymentModeId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
        map.put("payment_mode", AppUtils.encrypt(String.valueOf(paymentModeId)));

        ResponseHandler responseHandler = new ResponseHandler(this, this, ApiUrls.paymentModeUrl, map, this, Boolean.TRUE, 3);
        responseHandler.start();
    }

    /**
     * Sends only the encrypted amount. The GetApiTask is given this activity as its listener.
     */
    public final void requestPaymentAmount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));

        GetApiTask task = new GetApiTask(this, this, ApiUrls.paymentAmountUrl, map, this, Boolean.TRUE, 5);
        task.execute();
    }

    /**
     * Razorpay success callback. It forwards the order id, payment id and signature to the server
     * for checking. Any exception is only printed, so the user sees nothing in that case.
     */
    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            submitRazorpayPayment(paymentData.getOrderId(), paymentData.getPaymentId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets stepRazorpay before sending. onResult then reads a JSON reply: status "1" shows a toast
     * and closes the screen, and any other status shows the reply's message.
     */
    public final void submitRazorpayPayment(String orderId, String paymentId, String signature) {
        requestStep = stepRazorpay;
        HashMap<String, String> map = new HashMap<>();
        map.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
        map.put("razorpay_order_id", AppUtils.encrypt(orderId));
        map.put("razorpay_payment_id", AppUtils.encrypt(paymentId));
        map.put("razorpay_signature", AppUtils.encrypt(signature));

        new ApiRequestTask(this, this, ApiUrls.razorpayVerifyUrl, map, this, Boolean.TRUE).send();
    }

    /**
     * Builds a message from an error prefix plus a text matched to the Checkout error code. For
     * example, PAYMENT_CANCELED gives the error label, ": ", then the cancelled text. A code not
     * listed leaves only the prefix and ": ".
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        String message = getResources().getString(R.string.error) + ": ";
        if (i == Checkout.NETWORK_ERROR) {
            message += getResources().getString(R.string.network_error);
        } else if (i == Checkout.INVALID_OPTIONS) {
            message += getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.PAYMENT_CANCELED) {
            message += getResources().getString(R.string.payment_cancelled);
        } else if (i == Checkout.TLS_ERROR) {
            message += getResources().getString(R.string.tls_error);
        }
        AppUtils.showToast(this, message);
    }

    /**
     * Failure replies are dropped entirely. Otherwise the reply is routed by the last value
     * written to requestStep, and a step with no branch is ignored.
     */
    @Override
    public final void onResult(String response, boolean isFailure) {
        if (!isFailure) {
            // If any key is missing, getString throws, the remaining payee fields keep their
            // earlier values, and the catch only prints the error. The chained request below still
            // runs, because it sits outside the try block.
            if (requestStep.compareTo(stepFetchAccount) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    jsonObject.getString("name");
                    payeeName = jsonObject.getString("ac_holder_name");
                    payeeUpiId = jsonObject.getString("upi_id");
                    bankId = jsonObject.getString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The step is switched before sending, so the next reply reaches the branch that
                // builds the UPI link.
                requestStep = stepFetchUpiApp;
                new ApiRequestTask(this, this, ApiUrls.accountDetailsUrl, new HashMap<>(), this, Boolean.TRUE).send();
            } else if (requestStep.compareTo(stepFetchUpiApp) == 0) {
                // When the reply equals resultNoRemark, only a toast is shown. Otherwise the
                // remark joins the current user id and the reply with a dot: user 42 and reply
                // "AB12" give "42.AB12".
                if (!response.equals(ResultCodes.resultNoRemark.toString())) {
                    transactionRemark = AppUtils.currentUser.getId() + "." + response;
                    String enteredAmount = FormFields.trimmedText(txtAmount);

                    String payeeUpiId = this.payeeUpiId;
                    String payeeName = this.payeeName;
                    String remarks = transactionRemark;
                    // Rounds the amount to two decimal places, half up: "500" becomes "500.00" and
                    // "99.995" becomes "100.00". toPlainString keeps the text free of exponent
                    // notation.
                    String amount = new BigDecimal(enteredAmount).setScale(2, RoundingMode.HALF_UP).toPlainString();
                    // The transaction reference is the current time in milliseconds, so it only
                    // differs between launches made in different milliseconds.
                    String transactionId = Long.toString(System.currentTimeMillis());

                    // Uri.Builder percent-encodes each parameter value, so spaces or symbols in
                    // the payee name or remark do not break the link.
                    Uri uri = Uri.parse("upi://pay").buildUpon()
                            .appendQueryParameter("mode", "04")
                            .appendQueryParameter("pa", payeeUpiId)
                            .appendQueryParameter("pn", payeeName)
                            .appendQueryParameter("orgid", "000000")
                            .appendQueryParameter("tr", transactionId)
                            .appendQueryParameter("tn", remarks)
                            .appendQueryParameter("am", amount)
                            .appendQueryParameter("cu", "INR")
                            .build();

                    // This broadcast PendingIntent is given to the chooser as its IntentSender, so
                    // MyReceiver1 is told which target the user picked. From Android 12 (S) onward
                    // a mutability flag is required, and it must be mutable so the system can add
                    // the chosen component to it.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, MyReceiver1.class), (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // With a package set, only the app picked in SelectUPIApp can handle the link.
                    // Without one, every installed UPI app can.
                    if (selectedUpiApp != null) {
                        intent.setPackage(selectedUpiApp.getAppPackageName());
                    }

                    Intent upiActivityIntent = Intent.createChooser(intent, getResources().getString(R.string.pay_with), pendingIntent.getIntentSender());

                    // The check is made on the chooser intent. The result returns under request
                    // code 0 and is passed to handlePaymentResponse.
                    if (upiActivityIntent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(upiActivityIntent, 0);
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
                    }
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_remark));
                }
            } else if (requestStep.compareTo(stepWalletSuccess) == 0) {
                if (response.equals(ResultCodes.resultSuccess.toString())) {
                    showStatusDialog(getResources().getString(R.string.money_added_to_wallet_successfully), "SUCCESS");
                } else if (response.equals(ResultCodes.resultFailure.toString())) {
                    showStatusDialog(getResources().getString(R.string.failed_to_add_money_to_wallet), "FAILED");
                }
            } else if (requestStep.compareTo(stepPending) == 0) {
                if (response.equals(ResultCodes.resultSuccess.toString())) {
                    showStatusDialog(getResources().getString(R.string.txn_pending), "PENDING");
                } else if (response.equals(ResultCodes.resultFailure.toString())) {
                    showStatusDialog(getResources().getString(R.string.txn_pending_1), "PENDING");
                }
            } else if (requestStep.compareTo(stepFailed) == 0) {
                if (response.equals(ResultCodes.resultSuccess.toString()) || response.equals(ResultCodes.resultFailure.toString())) {
                    showStatusDialog(getResources().getString(R.string.txn_failed), "FAILED");
                }
            } else if (requestStep.compareTo(stepRazorpay) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                        finish();
                    } else {
                        AppUtils.showToast(this, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestStep.compareTo(stepUpiIntent) == 0) {
                // The whole reply is treated as a UPI URI. Here the inner intent is checked before
                // the chooser opens under request code 8888, whose result goes to handleUpiResult.
                Uri uri = Uri.parse(response);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                Intent upiActivityIntent = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(upiActivityIntent, 8888);
                } else {
                    AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
                }
            }
        }
    }

    /**
     * Writes the balance string as given, without formatting.
     */
    @Override
    public final void onValue(String balance) {
        tvWalletBalance.setText(balance);
    }

    /**
     * Treats the response as a URI and opens a UPI chooser under request code 4567. That result
     * reaches handleUpiResult the same way the 8888 result does.
     */
    @Override
    public final void onStatus(String response, Boolean isSuccess) {
        Uri uri = Uri.parse(response);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        Intent upiActivityIntent = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(upiActivityIntent, 4567);
        } else {
            AppUtils.showToast(this, getResources().getString(R.string.no_upi_app_found));
        }
    }

    /**
     * Inflates the status layout and fills it from the shared payee fields, the static app name
     * and icon, and the current amount text. A status other than SUCCESS, FAILED or PENDING leaves
     * the layout's default image.
     */
    public final void showStatusDialog(String message, String status) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_status_dialog, null);

        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        TextView tvPayeeName = dialogView.findViewById(R.id.tvPayeeName);
        TextView tvUPIID = dialogView.findViewById(R.id.tvUPIID);
        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
        TextView tvAppName = dialogView.findViewById(R.id.tvAppName);

        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
        ImageView ivAppIcon = dialogView.findViewById(R.id.ivAppIcon);

        Button btnOk = dialogView.findViewById(R.id.btnOk);

        tvMessage.setText(message);
        if (status.equals("SUCCESS")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
        } else if (status.equals("FAILED")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_cancel_red_24);
        } else if (status.equals("PENDING")) {
            ivOperator.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
        }

        tvPayeeName.setText(payeeName);
        tvUPIID.setText(payeeUpiId);
        tvAmount.setText(txtAmount.getText().toString().trim());
        tvAppName.setText(upiAppName);
        ivAppIcon.setImageDrawable(appIcon);

        builder.setView(dialogView);
        // The dialog cannot be cancelled, so the OK button is the only way out, and it also
        // finishes the activity.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The listener is attached after show(). The local dialog variable is effectively final,
        // so the inner class can capture it and dismiss it.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        ViewUtils.styleButton(btnOk);
    }

    /**
     * Routes each returning screen by the request code it was started with. Codes not handled here
     * fall through without action.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {

            // Request code 9999 is the result of the screen started in onOrderCreated. Its
            // "Response" extra is JSON with STATUS and RESPMSG. TXN_SUCCESS shows the message and
            // closes the screen, any other status only shows it, and the result code is not
            // checked.
            case (9999):
                if (intent != null) {
                    try {
                        String response = intent.getStringExtra("Response");
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("STATUS");
                        String message = jsonObject.getString("RESPMSG");

                        if (status.equals("TXN_SUCCESS")) {
                            AppUtils.showToast(this, message);
                            finish();
                        } else {
                            AppUtils.showToast(this, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // When SelectUPIApp returns RESULT_OK, the picked app's holder name, UPI id and bank
            // id become the payee fields, and the app is remembered so the link can be limited to
            // its package.
            case (1234):
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        UPIApp upiApp = (UPIApp) intent.getSerializableExtra("UPIApp");
                        selectedUpiApp = upiApp;
                        upiApp.getBankName();
                        payeeName = upiApp.getAcHolderName();
                        payeeUpiId = upiApp.getUpiId();
                        bankId = selectedUpiApp.getBankId();

                        // The same chain that option 1 reaches after its account lookup: the next
                        // reply builds the UPI link.
                        requestStep = stepFetchUpiApp;
                        new ApiRequestTask(this, this, ApiUrls.accountDetailsUrl, new HashMap<>(), this, Boolean.TRUE).send();
                    }
                }
                break;
            // Handled like 9999, but reads the lowercase "response" extra. A null intent returns
            // at once.
            case (2):
                if (intent == null) {
                    return;
                }
                try {
                    String response = intent.getStringExtra("response");
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("STATUS");
                    String message = jsonObject.getString("RESPMSG");

                    if (status.equals("TXN_SUCCESS")) {
                        AppUtils.showToast(this, message);
                        finish();
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Only a result code of -1 (RESULT_OK) or 11 is processed. A null intent becomes
            // "nothing", which contains no key=value pair, so its status stays empty and a failure
            // report is sent.
            case (0):
                if (-1 == resultCode || resultCode == 11) {
                    if (intent != null) {
                        String response = intent.getStringExtra("response");
                        ArrayList<String> result = new ArrayList<>();
                        result.add(response);
                        handlePaymentResponse(result);
                    } else {
                        ArrayList<String> result = new ArrayList<>();
                        result.add("nothing");
                        handlePaymentResponse(result);
                    }
                }
                break;

            // Same result-code filter as case 0, but these results only decide whether to close
            // the screen; no report is sent.
            case (8888):
            case (4567):
                if (-1 == resultCode || resultCode == 11) {
                    if (intent != null) {
                        String response = intent.getStringExtra("response");
                        ArrayList<String> result = new ArrayList<>();
                        result.add(response);
                        handleUpiResult(result);
                    } else {
                        ArrayList<String> result = new ArrayList<>();
                        result.add("nothing");
                        handleUpiResult(result);
                    }
                }
                break;
        }
    }

    /**
     * Reads only the Status value. "success" or "submitted" (in any letter case) closes the
     * screen; anything else keeps it open and sends nothing. For example,
     * "txnId=T1&Status=SUCCESS" becomes "success" and finishes the activity.
     */
    public final void handleUpiResult(ArrayList<String> result) {
        String upiResponse = result.get(0);
        // A null response becomes "discard", which has no key=value pair, so the status stays
        // empty.
        if (upiResponse == null) {
            upiResponse = "discard";
        }

        String status = "";

        String[] resp = upiResponse.split("&");
        for (int i = 0; i < resp.length; i++) {
            // Keys are matched regardless of case, and a later Status pair overrides an earlier
            // one. A value containing "=" keeps only the part before its second "=".
            String[] equalStr = resp[i].split("=");
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
            }
        }

        if (status.equals("success")) {
            finish();
        } else if (status.equals("submitted")) {
            finish();
        }
    }

    /**
     * Copies the chip's label text into the amount field, which fires the watcher, then styles the
     * chip directly. The label text must be numeric to pass validation later.
     */
    public void on500Click(View view) {
        txtAmount.setText(tvAmount500.getText().toString().trim());
        selectAmount500();
    }

    public void on1000Click(View view) {
        txtAmount.setText(tvAmount1000.getText().toString().trim());
        selectAmount1000();
    }

    public void on1500Click(View view) {
        txtAmount.setText(tvAmount1500.getText().toString().trim());
        selectAmount1500();
    }

    public void on2000Click(View view) {
        txtAmount.setText(tvAmount2000.getText().toString().trim());
        selectAmount2000();
    }

    public void on3000Click(View view) {
        txtAmount.setText(tvAmount3000.getText().toString().trim());
        selectAmount3000();
    }

    public void on4000Click(View view) {
        txtAmount.setText(tvAmount4000.getText().toString().trim());
        selectAmount4000();
    }

    public void on5000Click(View view) {
        txtAmount.setText(tvAmount5000.getText().toString().trim());
        selectAmount5000();
    }

    public void on10000Click(View view) {
        txtAmount.setText(tvAmount10000.getText().toString().trim());
        selectAmount10000();
    }

    /**
     * Each selectAmount method highlights exactly one chip and resets the other seven, so at most
     * one chip is ever highlighted.
     */
    public final void selectAmount500() {
        setSelectedStyle(view500, tvAmount500, tvRupee500);
        setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
        setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
        setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
        setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
        setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
        setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
        setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount1000() {
        setUnselectedStyle(view500, tvAmount500, tvRupee500);
        setSelectedStyle(view1000, tvAmount1000, tvRupee1000);
        setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
        setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
        setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
        setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
        setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
        setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount1500() {
        setUnselectedStyle(view500, tvAmount500, tvRupee500);
        setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
        setSelectedStyle(view1500, tvAmount1500, tvRupee1500);
        setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
        setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
        setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
        setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
        setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount2000() {
        setUnselectedStyle(view500, tvAmount500, tvRupee500);
        setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
        setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
        setSelectedStyle(view2000, tvAmount2000, tvRupee2000);
        setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
        setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
        setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
        setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount3000() {
        setUnselectedStyle(view500, tvAmount500, tvRupee500);
        setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
        setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
        setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
        setSelectedStyle(view3000, tvAmount3000, tvRupee3000);
        setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
        setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
        setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount4000() {
        setUnselectedStyle(view500, tvAmount500, tvRupee500);
        setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
        setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
        setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
        setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
        setSelectedStyle(view4000, tvAmount4000, tvRupee4000);
        setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
        setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount5000() {
        setUnselectedStyle(view500, tvAmount500, tvRupee500);
        setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
        setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
        setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
        setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
        setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
        setSelectedStyle(view5000, tvAmount5000, tvRupee5000);
        setUnselectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    public final void selectAmount10000() {
        setUnselectedStyle(view500, tvAmount500, tvRupee500);
        setUnselectedStyle(view1000, tvAmount1000, tvRupee1000);
        setUnselectedStyle(view1500, tvAmount1500, tvRupee1500);
        setUnselectedStyle(view2000, tvAmount2000, tvRupee2000);
        setUnselectedStyle(view3000, tvAmount3000, tvRupee3000);
        setUnselectedStyle(view4000, tvAmount4000, tvRupee4000);
        setUnselectedStyle(view5000, tvAmount5000, tvRupee5000);
        setSelectedStyle(view10000, tvAmount10000, tvRupee10000);
    }

    /**
     * The selected style paints the border and both labels in color_2.
     */
    public final void setSelectedStyle(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this, R.color.color_2));
        tvAmount.setTextColor(ContextCompat.getColor(this, R.color.color_2));
        tvRupee.setTextColor(ContextCompat.getColor(this, R.color.color_2));
    }

    /**
     * The unselected style resets the border and both labels to black.
     */
    public final void setUnselectedStyle(RoundRectView view, TextView tvAmount, TextView tvRupee) {
        view.setBorderColor(ContextCompat.getColor(this, android.R.color.black));
        tvAmount.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        tvRupee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
    }

    /**
     * Parses a UPI app response of the form key=value&key=value for Status, ApprovalRefNo, txnRef
     * and txnId, then reports it to the server. For example, "txnId=T1&Status=SUCCESS&txnRef=R9"
     * gives status "success", txn id T1 and ref R9. Its empty approval reference is then replaced
     * by transactionRemark.
     */
    public final void handlePaymentResponse(ArrayList<String> result) {
        String upiResponse = result.get(0);
        String payResp = "";
        if (upiResponse == null) {
            upiResponse = "discard";
        }

        String approvalRefNo = "";
        String status = "";
        String resp_txn_id = "";
        String resp_ref_id = "";

        String[] resp = upiResponse.split("&");
        for (int i = 0; i < resp.length; i++) {
            String[] equalStr = resp[i].split("=");
            // A segment without "=", such as "nothing" or an empty piece between separators, marks
            // the response as a user cancellation.
            if (equalStr.length >= 2) {
                if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                    status = equalStr[1].toLowerCase();
                }
                if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase())) {
                    approvalRefNo = equalStr[1];
                }
                if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                    resp_ref_id = equalStr[1];
                }
                if (equalStr[0].toLowerCase().equals("txnId".toLowerCase())) {
                    resp_txn_id = equalStr[1];
                }
            } else {
                payResp = "Payment cancelled by user.";
            }
        }

        // The literal text "null", which can come from the app's response, is cleared so it is
        // never reported as a reference.
        if (approvalRefNo.equals(null) || approvalRefNo.equals("null")) {
            approvalRefNo = "";
        }

        if (resp_txn_id.equals(null) || resp_txn_id.equals("null")) {
            resp_txn_id = "";
        }

        if (resp_ref_id.equals(null) || resp_ref_id.equals("null")) {
            resp_ref_id = "";
        }

        // With no approval reference from the app, the remark built in onResult is reported as
        // utr_number instead.
        if (approvalRefNo.equals("")) {
            approvalRefNo = transactionRemark;
        }

        // Status maps to txn_status: "success" sends "1", "submitted" sends "2", and every other
        // value, including empty, goes to reportPaymentFailure with "3". Each branch sets its own
        // step, so the server's reply opens the matching dialog.
        if (status.equals("success")) {
            HashMap<String, String> map = new HashMap<>();
            FormFields.putEncrypted(bankId, map, "to_bank", approvalRefNo, "utr_number");
            map.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
            map.put("upi_txn_id", AppUtils.encrypt(resp_txn_id));
            map.put("upi_ref_id", AppUtils.encrypt(resp_ref_id));
            FormFields.putEncrypted(transactionRemark, map, "remark", "1", "txn_status");
            map.put("upi_app_name", AppUtils.encrypt(upiAppName));
            // Set before sending, so onResult shows the success or failed dialog for this report.
            requestStep = stepWalletSuccess;
            new ApiRequestTask(this,
                    this, ApiUrls.submitPaymentUrl, map, this, Boolean.TRUE).send();
        } else if (status.equals("submitted")) {
            HashMap<String, String> map = new HashMap<>();
            FormFields.putEncrypted(bankId, map, "to_bank", approvalRefNo, "utr_number");
            map.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
            map.put("upi_txn_id", AppUtils.encrypt(resp_txn_id));
            map.put("upi_ref_id", AppUtils.encrypt(resp_ref_id));
            FormFields.putEncrypted(transactionRemark, map, "remark", "2", "txn_status");
            map.put("upi_app_name", AppUtils.encrypt(upiAppName));
            requestStep = stepPending;
            new ApiRequestTask(this, this, ApiUrls.submitPaymentUrl, map, this, Boolean.TRUE).send();
        } else {
            if ("Payment cancelled by user.".equals(payResp)) {

            }
            reportPaymentFailure(approvalRefNo, resp_txn_id, resp_ref_id);
        }
    }

    /**
     * Builds the same report as the success and submitted branches, but with txn_status "3".
     * Setting stepFailed makes onResult show the failed dialog whichever result code the server
     * returns.
     */
    public final void reportPaymentFailure(String utr, String txnId, String refId) {
        HashMap<String, String> map = new HashMap<>();
        FormFields.putEncrypted(bankId, map, "to_bank", utr, "utr_number");
        map.put("amount", AppUtils.encrypt(txtAmount.getText().toString().trim()));
        map.put("upi_txn_id", AppUtils.encrypt(txnId));
        map.put("upi_ref_id", AppUtils.encrypt(refId));
        FormFields.putEncrypted(transactionRemark, map, "remark", "3", "txn_status");
        map.put("upi_app_name", AppUtils.encrypt(upiAppName));
        requestStep = stepFailed;
        new ApiRequestTask(this, this, ApiUrls.submitPaymentUrl, map, this, Boolean.TRUE).send();
    }

    /**
     * Converts the amount to paise and opens the Razorpay checkout for options 7 to 11. The
     * boolean flags differ by option, and options 10 and 11 pass the same flags. Any other id does
     * nothing.
     */
    @Override
    public final void onText(String transactionId) {
        BigDecimal amount, amountInPaise;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // For example, "499.50" times 100 gives 49950.00, which strips to "49950". "500" gives
        // 50000, which strips to 5E+4, and toPlainString turns that back into "50000". Unparseable
        // text gives "0".
        amountInPaise = amount.multiply(new BigDecimal(100));
        amountInPaise = amountInPaise.stripTrailingZeros();
        String value = amountInPaise.toPlainString();

        switch (paymentOption.getId()) {
            case 7:
                RazorpayCheckoutOpener payment = new RazorpayCheckoutOpener(AddMoneyNew.this, this, value, transactionId, "Add to Wallet", true, false, false, false);
                payment.fetchKeyAndOpen();
                break;
            case 8:
                payment = new RazorpayCheckoutOpener(AddMoneyNew.this, this, value, transactionId, "Add to Wallet", false, false, false, true);
                payment.fetchKeyAndOpen();
                break;
            case 9:
                payment = new RazorpayCheckoutOpener(AddMoneyNew.this, this, value, transactionId, "Add to Wallet", false, false, true, false);
                payment.fetchKeyAndOpen();
                break;
            case 10:
                payment = new RazorpayCheckoutOpener(AddMoneyNew.this, this, value, transactionId, "Add to Wallet", false, true, false, false);
                payment.fetchKeyAndOpen();
                break;
            case 11:
                payment = new RazorpayCheckoutOpener(AddMoneyNew.this, this, value, transactionId, "Add to Wallet", false, true, false, false);
                payment.fetchKeyAndOpen();
                break;
        }
    }

    /**
     * Passes the order details, the amount text and the option id to PaytmPaymentActivity. Its
     * result returns under request code 9999 and is handled in onActivityResult.
     */
    @Override
    public final void onOrderCreated(String orderId, String mid, String txnToken, String callbackUrl) {
        Intent intent = new Intent(this, PaytmPaymentActivity.class);
        intent.putExtra("amount", txtAmount.getText().toString().trim());
        intent.putExtra("payment_mode", paymentOption.getId());
        intent.putExtra("order_id", orderId);
        intent.putExtra("mid", mid);
        intent.putExtra("txnToken", txnToken);
        intent.putExtra("callbackurl", callbackUrl);

        startActivityForResult(intent, 9999);
    }

    /**
     * The action-bar up arrow behaves like the back button.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
