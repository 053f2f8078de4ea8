/*
 * Lets the user top up a wallet through a payment gateway by choosing one of the server-enabled
 * payment modes and entering an amount no lower than a server-given floor. On creation it asks for
 * the enabled payment modes. That reply fills the mode list and then triggers the fund-lock
 * request, whose value becomes the floor shown in the hint and checked on pay. The shared
 * requestType field tells the single onResult(String, boolean) which reply it is handling. A pay
 * tap posts the encrypted amount, and a SUCCESS result arriving in onActivityResult with request
 * code 0 is sent back for verification.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseProcessor;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import qr.share.ResultListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyCashfreeNew extends AppCompatActivity implements ResponseListener, ResultListener {

    public EditText amountInput;
    public Button payButton;
    public TextView infoText;
    public ListView paymentModeList;

    /**
     * Holds the fund-lock value as plain text, and onPayAmountClick uses it as the smallest
     * allowed amount. It stays empty until the limits reply arrives, and an empty value parses as
     * 0.0 there.
     */
    public String maxAmount = "";
    /**
     * Selects the branch of onResult(String, boolean). The starting value 0 matches none of the
     * constants, so a reply handled while it is 0 changes nothing.
     */
    public Integer requestType = 0;

    /**
     * Request-type codes compared by value in onResult. They must stay distinct, because only the
     * first matching branch runs.
     */
    public final Integer REQUEST_FUND_LOCK = 7;
    public final Integer REQUEST_ADD_MONEY = 1;
    public final Integer REQUEST_TXN_VERIFY = 2;
    public final Integer REQUEST_PAYMENT_MODES = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_new);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        infoText = (TextView) findViewById(R.id.text1);
        paymentModeList = (ListView) findViewById(R.id.lvPaymentModes);

        // Set before sending so the reply takes the payment-mode branch, which then chains the
        // fund-lock request.
        requestType = REQUEST_PAYMENT_MODES;
        HashMap<String, String> request = new HashMap<>();
        new ApiRequestTask(this, this, ApiUrls.PAYMENT_MODES, request, this, Boolean.TRUE).send();

        ViewUtils.applyStyle(payButton);
    }

    @Override
    public void onResult(String result, boolean hasError) {
        if (requestType.compareTo(REQUEST_FUND_LOCK) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                BigDecimal lockAmount;
                try {
                    // A missing or non-numeric fund_request_lock falls back to zero, so the floor
                    // check then accepts any positive amount.
                    lockAmount = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    lockAmount = BigDecimal.ZERO;
                }
                // For example, "100.00" strips to 1E+2, and toPlainString prints it as "100". Zero
                // prints as "0".
                maxAmount = lockAmount.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs even when parsing failed, and then shows whatever maxAmount already held,
            // possibly empty.
            infoText.setText(getResources().getString(R.string.inst_1, maxAmount));
        } else if (requestType.compareTo(REQUEST_ADD_MONEY) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Status "1" shows the success toast, reports RESULT_OK to the caller and closes
                // the screen. Any other status toasts the server's message and keeps the screen
                // open.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(REQUEST_TXN_VERIFY) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Same status check as the add-money branch, but it finishes without setResult, so
                // the caller receives the default canceled result.
                if (jsonObject.getString("status").equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(REQUEST_PAYMENT_MODES) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Each flag is true only when its field is exactly "1". A missing key throws
                // JSONException, which skips building the list, so no adapter is set.
                Boolean pgwNetBanking = jsonObject.getString("pgw_netbanking").equals("1"),
                        pgwUPI = jsonObject.getString("pgw_upi").equals("1"),
                        pgwDebitCard = jsonObject.getString("pgw_debit_card").equals("1"),
                        pgwCreditCard = jsonObject.getString("pgw_credit_card").equals("1"),
                        pgwWallet = jsonObject.getString("pgw_wallet").equals("1");
                String ccMessage = jsonObject.getString("pg_cc_message"),
                        dcMessage = jsonObject.getString("pg_dc_message"),
                        nbMessage = jsonObject.getString("pg_nb_message"),
                        upiMessage = jsonObject.getString("pg_upi_message"),
                        walletMessage = jsonObject.getString("pg_wallet_message");

                // The order of these checks fixes the row order: UPI, net banking, credit card,
                // debit card, wallet. Each row keeps its code for when it is selected.
                ArrayList<PaymentMode> arrayList = new ArrayList<>();
                if (pgwUPI) arrayList.add(new PaymentMode("upi", R.drawable.ic_upi_icon, R.string.upi, upiMessage));
                if (pgwNetBanking) arrayList.add(new PaymentMode("nb", R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nbMessage));
                if (pgwCreditCard) arrayList.add(new PaymentMode("cc", R.drawable.ic_baseline_credit_card_40, R.string.credit_card, ccMessage));
                if (pgwDebitCard) arrayList.add(new PaymentMode("dc", R.drawable.ic_baseline_credit_card_40, R.string.debit_card, dcMessage));
                if (pgwWallet) arrayList.add(new PaymentMode("wallet", R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMessage));

                // A fresh adapter starts with selectedIndex -1, so no mode counts as chosen until
                // a row is tapped.
                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(this, arrayList);
                paymentModeList.setAdapter(paymentModeAdapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This sits outside the try, so the fund-lock request is still sent when the modes
            // reply fails to parse.
            requestType = REQUEST_FUND_LOCK;
            HashMap<String, String> request = new HashMap<>();
            new ApiRequestTask(this, this, ApiUrls.GET_FUND_LOCK_LIMITS, request, this, Boolean.TRUE).send();
        }
    }

    /**
     * Checks in order that the amount is positive, not below the fund-lock floor, and that a mode
     * is selected. The first failure reports its error and stops, and only a fully valid form
     * posts the request.
     */
    public void onPayAmountClick(View view) {
        String strAmount = FormFields.trimmedText(amountInput);

        Double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            // Empty or unparseable input such as "abc" becomes 0.0 and gets the
            // please-enter-amount error.
            amount = 0.0;
        }

        Double allowedMinAmount;
        try {
            allowedMinAmount = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            allowedMinAmount = 0.0;
        }



        Boolean isValid;
        PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        // This is -1 when no adapter has been set, because the modes reply is pending or failed,
        // or when no row has been tapped.
        int position = paymentModeAdapter != null ? paymentModeAdapter.selectedIndex : -1;

        if (amount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(allowedMinAmount) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, maxAmount));
            amountInput.requestFocus();
        } else {
            if (position < 0) {
                isValid = false;
                AppUtils.showToast(this, getResources().getString(R.string.please_select_payment_mode));
            } else {
                isValid = true;
            }
        }

        if (isValid) {
            HashMap<String, String> request = new HashMap<>();
            // The raw trimmed text is encrypted and sent, not the parsed Double, so "100.50" goes
            // out exactly as typed.
            request.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));

            ResponseProcessor jsonObjectRequest = new ResponseProcessor(this, this, ApiUrls.ADD_MONEY, request, this, Boolean.TRUE, 5);
            jsonObjectRequest.execute();
        }
    }

    @Override
    public void onResult(String token, String orderAmount, String webCheckoutUrl) {
        HashMap<String, String> map = new HashMap<>();
        map.put("", token);
        map.put("", orderAmount);
        map.put("", "INR");
        map.put("", amountInput.getText().toString().trim());
        map.put("", "Add Money to Wallet");
        map.put("", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        map.put("", AppUtils.currentUser.getMobile());
        map.put("", AppUtils.currentUser.getEmail());
        map.put("", webCheckoutUrl);

        PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        int position =  paymentModeAdapter.selectedIndex;

        map.put("", paymentModeAdapter.getItem(position).code);

        String colorPrimary = getResources().getString(R.string.theme_color);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with non-null data is handled; any other result stops after the
        // super call.
        if (requestCode == 0)  if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String txStatus = bundle.getString("txStatus");
                // Calling equalsIgnoreCase on the literal treats a null txStatus as a failure
                // instead of throwing.
                if ("SUCCESS".equalsIgnoreCase(txStatus)) {
                    HashMap<String, String> request = new HashMap<>();
                    // Every extra holding a non-null string is forwarded under its own key, with
                    // each value encrypted separately. Bundle.getString returns null for
                    // non-string extras, so those are left out.
                    for (String key : bundle.keySet()) {
                        if (bundle.getString(key) != null) {
                            request.put(key, AppUtils.encrypt(bundle.getString(key)));
                        }
                    }

                    requestType = REQUEST_TXN_VERIFY;
                    new ApiRequestTask(this, this, ApiUrls.TXN_VERIFY, request, this, Boolean.TRUE).send();


                } else {
                    String strMsg = bundle.getString("txMsg");
                    // On a non-success status, the gateway message is shown only when it is
                    // present and non-empty. The screen stays open either way.
                    if (strMsg != null && !strMsg.equals("")) {
                        AppUtils.showToast(this, strMsg);
                    }
                }
            }
        }
    }

    /**
     * Immutable row data: the code identifying the mode, drawable and string resource ids for the
     * icon and label, and the server message shown under the label.
     */
    public final class PaymentMode {
        public final String code;
        public final int iconRes;
        public final int labelRes;
        public final String message;

        public PaymentMode(String code, int iconRes,int labelRes, String message) {
            this.code = code;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.message = message;
        }
    }

    /**
     * Keeps the current selection in selectedIndex, which onPayAmountClick and onResult(String,
     * String, String) read to find the chosen mode.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<PaymentMode> items;
        public int selectedIndex = -1;

        public PaymentModeAdapter(Context context, ArrayList<PaymentMode> items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.layoutId = R.layout.payment_mode_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a new row on every call and ignores the recycled view, so a row never
            // carries highlight state from another position.
            View item = LayoutInflater.from(context).inflate(layoutId, null);

            ImageView iconView = item.findViewById(R.id.ivImage);
            TextView labelView = item.findViewById(R.id.tvPaymentMode);
            RelativeLayout background = item.findViewById(R.id.background_layout);
            LinearLayout triangle = item.findViewById(R.id.triangle_layout);
            TextView message = item.findViewById(R.id.tvMessage);

            PaymentMode paymentMode = items.get(position);

            iconView.setImageResource(paymentMode.iconRes);
            labelView.setText(paymentMode.labelRes);
            message.setText(paymentMode.message);


            // The selected row gets the primary-colour border and a visible triangle. Every other
            // row gets the gray border and a hidden triangle.
            if (selectedIndex == position) {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                background.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tapped position, then redraws all rows so the previously
                    // selected row loses its highlight.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyStyle(item);

            return item;
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return super.onSupportNavigateUp();
    }
}
