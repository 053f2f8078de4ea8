/*
 * Screen for adding money to a wallet through Cashfree, where the enabled payment options come
 * either from the first matching intent extra or from a server request whose answer arrives
 * through onFlags. On start it asks for the fund lock limit, which becomes the minimum amount. A
 * pay click checks the typed amount against the minimum and maximum, then posts the encrypted
 * amount to the create-order endpoint. onResult(orderId, paymentSessionId, orderToken) gathers the
 * checkout details and builds the option list. onActivityResult forwards a successful transaction
 * bundle to the verify endpoint. The single requestType field tells onResult(String, boolean)
 * which reply it is parsing, so it is set before each ApiRequestTask is sent.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.QrRequestHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResponseProcessor;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qr.share.ResultListener;
import app.listeners.FlagsListener;

public class AddMoneyCashfree extends AppCompatActivity implements ResponseListener, ResultListener, FlagsListener {

    public EditText amountInput;
    /**
     * Limits are kept as the strings received so messages can show them unchanged; both stay empty
     * until a reply fills them, and onPayAmountClick reads an empty or unparsable value as 0.0.
     */
    public String minAmount = "", maxAmount = "";
    public TextView instructionText, maxLimitText;
    public LinearLayout ccLayout, maxLimitLayout;
    /**
     * Holds the code of the request last sent; onResult(String, boolean) matches it against the
     * constants below to choose how to parse the reply.
     */
    public Integer requestType = 0;
    public final Integer fundLockRequest = 7, addMoneyRequest = 1, verifyRequest = 2, paymentModesRequest = 3;
    /**
     * Payment option flags, set from intent extras or onFlags and read when the option list is
     * built.
     */
    public Boolean netBankingEnabled = false, debitCardEnabled = false, creditCardEnabled = false, upiEnabled = false, walletEnabled = false;
    public Button payButton;

    @Override
    public final void onResult(String response, boolean isSuccess) {
        // compareTo compares the boxed Integer values rather than object references.
        if (requestType.compareTo(fundLockRequest) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal minAmountBD;
                // A missing or non-numeric fund_request_lock falls back to zero, so no minimum is
                // then enforced.
                try {
                    minAmountBD = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    minAmountBD = BigDecimal.ZERO;
                }
                // Normalises the number for display, e.g. "100.00" becomes 1E+2 after stripping
                // zeros and prints as "100".
                minAmount = minAmountBD.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reply failed to parse, in which case the previous minAmount
            // (initially empty) is shown.
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (requestType.compareTo(addMoneyRequest) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" means success; any other status shows the server's message and keeps
                // the screen open.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    // RESULT_OK tells the calling screen that money was added.
                    setResult(RESULT_OK);
                    finish();
                } else AppUtils.showToast(this, jsonObject.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(verifyRequest) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else AppUtils.showToast(this, jsonObject.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(paymentModesRequest) == 0) {
            try {
                JSONArray jPaymentModes = new JSONArray(response);
                // Only the first entry of the array is used; an empty array leaves both limits as
                // they were.
                if (jPaymentModes.length() > 0) {
                    JSONObject jPaymentMode = jPaymentModes.getJSONObject(0);
                    String min_amount = jPaymentMode.getString("min_amount");
                    String max_amount = jPaymentMode.getString("max_amount");
                    minAmount = min_amount;
                    maxAmount = max_amount;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both texts are refreshed even when parsing failed, showing whatever limits are
            // currently held.
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
            maxLimitText.setText(getResources().getString(R.string.inst_6, maxAmount));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        instructionText = (TextView) findViewById(R.id.text1);
        ccLayout = (LinearLayout) findViewById(R.id.ccLayout);
        maxLimitLayout = (LinearLayout) findViewById(R.id.maxLimitLayout);
        maxLimitText = (TextView) findViewById(com.github.appintro.R.id.text2);

        // Both layouts start hidden.
        maxLimitLayout.setVisibility(View.GONE);
        ccLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Only the first extra present is read, in the order upi, credit_card, debit_card,
        // netbanking, wallet; an intent carrying both upi and wallet enables UPI alone. With none
        // present, the options are fetched from the server instead.
        if (intent.hasExtra("upi")) upiEnabled = intent.getBooleanExtra("upi", false);
        else if (intent.hasExtra("credit_card"))
            creditCardEnabled = intent.getBooleanExtra("credit_card", false);
        else if (intent.hasExtra("debit_card"))
            debitCardEnabled = intent.getBooleanExtra("debit_card", false);
        else if (intent.hasExtra("netbanking"))
            netBankingEnabled = intent.getBooleanExtra("netbanking", false);
        else if (intent.hasExtra("wallet")) walletEnabled = intent.getBooleanExtra("wallet", false);
        else {
            QrRequestHandler qrRequestHandler = new QrRequestHandler(this, this, ApiUrls.GET_PAYMENT_MODES, new HashMap<>(), this, true, "");
            qrRequestHandler.sendRequest();
        }

        // Set just before sending so the reply is parsed as a fund lock response.
        requestType = fundLockRequest;
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GET_FUND_LOCK_LIMITS, data, this, true);
        task.send();

        ViewUtils.applyTouchEffect(payButton);
    }

    public void onPayAmountClick(View view) {
        String addMoney = amountInput.getText().toString().trim();
        Double enteredAmount, fundLockLimit, maxLimit;

        try {
            // Empty or non-numeric input becomes 0.0 and is then rejected by the first check.
            enteredAmount = Double.parseDouble(addMoney);
        } catch (Exception e) {
            enteredAmount = 0.0;
        }

        try {
            fundLockLimit = Double.parseDouble(minAmount);
        } catch (Exception e) {
            fundLockLimit = 0.0;
        }

        try {
            // An unknown maximum becomes 0.0, which the maximum check treats as no upper limit.
            maxLimit = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            maxLimit = 0.0;
        }

        Boolean isValid;
        // Checks run in order (positive, at least the minimum, at most a positive maximum), and
        // the first failure marks the field and stops. With min "100" and max empty, 50 fails the
        // minimum while 5000 passes.
        if (enteredAmount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (enteredAmount.compareTo(fundLockLimit) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (maxLimit.compareTo(0.0) > 0 && enteredAmount.compareTo(maxLimit) > 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_6, maxAmount));
            amountInput.requestFocus();
        } else isValid = true;

        if (isValid) {
            HashMap<String, String> data = new HashMap<>();
            // The trimmed text is sent, not the parsed number, so "0100" goes out exactly as
            // typed.
            data.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            ResponseProcessor responseProcessor = new ResponseProcessor(this, this, ApiUrls.CREATE_ORDER, data, this, true, 5);
            responseProcessor.execute();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 0 are handled; any other code is ignored.
        if (requestCode == 0) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // Calling equalsIgnoreCase on the literal makes a missing txStatus count as a
                    // failure rather than throw.
                    if ("SUCCESS".equalsIgnoreCase(bundle.getString("txStatus"))) {
                        HashMap<String, String> finalData = new HashMap<>();
                        // Every string extra is forwarded encrypted under its own key;
                        // Bundle.getString returns null for non-string values, so those are
                        // skipped.
                        for (String key : bundle.keySet()) {
                            if (bundle.getString(key) != null) {
                                finalData.put(key, AppUtils.encrypt(bundle.getString(key)));
                            }
                        }
                        // Set before sending so the reply reaches the verify branch of onResult.
                        requestType = verifyRequest;
                        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.VERIFY_PAYMENT, finalData, this, true);
                        task.send();
                    } else {
                        String msg = bundle.getString("txMsg");
                        // A missing or empty message shows no toast.
                        if (msg != null && !msg.equals(""))
                            AppUtils.showToast(this, msg);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes the screen the same way the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String orderId, String paymentSessionId, String orderToken) {
        Map<String, String> data = new HashMap<>();
        data.put("", orderId);
        data.put("", paymentSessionId);
        data.put("", "INR");
        data.put("", amountInput.getText().toString().trim());
        data.put("", "Add Money to Wallet");
        data.put("", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        data.put("", AppUtils.currentUser.getMobile());
        data.put("", AppUtils.currentUser.getEmail());
        data.put("", orderToken);

        // Comma-separated list of the enabled payment options
        String options = "";
        // Options are appended in the fixed order cc, dc, nb, upi, wallet. With debit card and UPI
        // enabled the result is "dc, upi"; with none enabled it stays empty.
        if (creditCardEnabled) {
            options = "cc";
        }
        if (debitCardEnabled) {
            // The separator is added only once an earlier option is already present.
            if (!options.equals("")) {
                options = options.concat(", ");
            }
            options = options.concat("dc");
        }
        if (netBankingEnabled) {
            if (!options.equals("")) {
                options = options.concat(", ");
            }
            options = options.concat("nb");
        }
        if (upiEnabled) {
            if (!options.equals("")) {
                options = options.concat(", ");
            }
            options = options.concat("upi");
        }
        if (walletEnabled) {
            if (!options.equals("")) {
                options = options.concat(", ");
            }
            options = options.concat("wallet");
        }
        data.put("", options);

        String theme = getResources().getString(R.string.theme_color);
    }

    @Override
    public final void onFlags(Boolean netBanking, Boolean debitCard, Boolean upi, Boolean wallet, String sdkEnv, Boolean creditCard) {
        // Each call overwrites all five flags with the server's values; sdkEnv is not stored.
        netBankingEnabled = netBanking;
        debitCardEnabled = debitCard;
        upiEnabled = upi;
        walletEnabled = wallet;
        creditCardEnabled = creditCard;
    }
}
