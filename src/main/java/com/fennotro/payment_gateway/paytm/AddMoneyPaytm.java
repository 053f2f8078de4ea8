/*
 * Lets the user top up a balance through Paytm: the screen loads which payment modes are on, then
 * the minimum amount, checks the entered amount and chosen mode, asks the server to start a
 * transaction and hands the order to PaytmPaymentActivity. Every server reply arrives in onResult,
 * which picks its branch from currentState, so each request must set that state before it is sent.
 * onCreate asks for the mode flags, and the branch that reads them then asks for the fund lock
 * limit. PaymentModeAdapter keeps the tapped row in selectedPosition, which onPayAmountClick and
 * onOrderCreated both read. The payment result comes back through onActivityResult, which closes
 * the screen on success.
 */
package com.fennotro.payment_gateway.paytm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.fennotro.data.ResponseHandler;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.paytm.custom_sdk.PaytmPaymentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import net.one97.paytm.nativesdk.PaytmSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyPaytm extends AppCompatActivity implements ResponseListener, payment.PaymentCallback {

    public TextView minAmountText;
    public TextView maxAmountText;
    public LinearLayout maxLimitLayout;
    public ListView paymentModeList;
    /**
     * Kept as the server's text for display; while it is still empty, onPayAmountClick parses it
     * to 0.0, so no minimum is enforced.
     */
    public String minAmount = "";
    /**
     * Set only in the stateLoadModes branch, from the entry whose payment_mode is "7"; otherwise
     * it stays empty.
     */
    public String maxAmount = "";
    public Button payButton;
    public EditText amountField;
    // Which server response onResult is currently waiting for
    public final Integer stateFetchLock = 1;
    public final Integer stateLoadModes = 2;
    public final Integer statePaytmOptions = 3;
    /**
     * 0 matches no branch of onResult; onCreate moves it to statePaytmOptions, and that branch
     * then moves it to stateFetchLock.
     */
    public Integer currentState = 0;
    /**
     * onActivityResult uses this code for results that carry a "response" extra; onOrderCreated
     * launches with 9999, so its result takes the second branch instead.
     */
    public final Integer paytmRequestCode = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_paytm);

        // Initialises the Paytm native SDK with the application context each time this screen is
        // created, before PaytmPaymentActivity can be started from it.
        PaytmSDK.init(getApplication());

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountField = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        minAmountText = findViewById(R.id.text1);
        maxLimitLayout = findViewById(R.id.maxLimitLayout);
        maxAmountText = findViewById(com.github.appintro.R.id.text2);
        paymentModeList = findViewById(R.id.lvPaymentModes);
        maxLimitLayout.setVisibility(View.GONE);
        ViewUtils.applyStyle(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }

        // Set before send so that onResult reads the reply as the mode flags object.
        currentState = statePaytmOptions;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        new ApiRequestTask(this, this, ApiUrls.GET_PAYMENT_MODES, hashMap, this, true).send();
    }

    @Override
    public void onResult(String result, boolean isDataLoaded) {
        if (currentState.compareTo(stateFetchLock) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                BigDecimal minAmountValue;
                try {
                    // A missing or non-numeric fund_request_lock falls back to zero. For example,
                    // "100.00" becomes 1E+2 after stripTrailingZeros, and toPlainString turns that
                    // into "100", while "99.50" becomes "99.5".
                    minAmountValue = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    minAmountValue = BigDecimal.ZERO;
                }
                minAmount = minAmountValue.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (currentState.compareTo(stateLoadModes) == 0) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String paymentModeCode = jsonObject.getString("payment_mode");
                    String paymentModeMinAmount = jsonObject.getString("min_amount");
                    String paymentModeMaxAmount = jsonObject.getString("max_amount");
                    // Compares the text to "7", the code the options branch gives net banking. The
                    // first match wins, and with no match both limits keep their earlier values.
                    if (paymentModeCode.equals(String.valueOf(7))) {
                        minAmount = paymentModeMinAmount;
                        maxAmount = paymentModeMaxAmount;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            minAmountText.setText(getResources().getString(R.string.inst_1, minAmount));
            maxAmountText.setText(getResources().getString(R.string.inst_6, maxAmount));
        } else if (currentState.compareTo(statePaytmOptions) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // A flag is on only when its value is exactly "1". A missing key throws
                // JSONException, which skips building the list, so no adapter is set and
                // onPayAmountClick then asks the user to pick a mode.
                Boolean isNetbanking = jsonObject.getString("paytm_nb").equals("1");
                Boolean isDebitCard = jsonObject.getString("paytm_dc").equals("1");
                Boolean isUPI = jsonObject.getString("paytm_upi").equals("1");
                Boolean isWallet = jsonObject.getString("paytm_wallet").equals("1");
                Boolean isCreditCard = jsonObject.getString("paytm_cc").equals("1");

                String netBankingMsg = jsonObject.getString("pytm_nb_msg");
                String creditCardMsg = jsonObject.getString("pytm_cc_msg");
                String debitCardMsg = jsonObject.getString("pytm_dc_msg");
                String upiMsg = jsonObject.getString("pytm_upi_msg");

                // The wallet note tries three keys in turn and stays empty when none of them is
                // present.
                String walletMsg = "";
                if (jsonObject.has("pytm_wallet_msg")) {
                    walletMsg = jsonObject.getString("pytm_wallet_msg");
                } else if (jsonObject.has("paytm_charges_msg")) {
                    walletMsg = jsonObject.getString("paytm_charges_msg");
                } else if (jsonObject.has("pytm_wallet_message")) {
                    walletMsg = jsonObject.getString("pytm_wallet_message");
                }

                // Adding in this order fixes the list order: UPI, net banking, credit card, debit
                // card, wallet. The first number of each item is the code later sent as
                // payment_mode, for example 9 for UPI.
                ArrayList<PaymentModeItem> paymentModeItems = new ArrayList<>();
                if (isUPI) {
                    paymentModeItems.add(new PaymentModeItem(9, R.drawable.ic_upi_icon, R.string.upi, upiMsg));
                }
                if (isNetbanking) {
                    paymentModeItems.add(new PaymentModeItem(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, netBankingMsg));
                }
                if (isCreditCard) {
                    paymentModeItems.add(new PaymentModeItem(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, creditCardMsg));
                }
                if (isDebitCard) {
                    paymentModeItems.add(new PaymentModeItem(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, debitCardMsg));
                }
                if (isWallet) {
                    paymentModeItems.add(new PaymentModeItem(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMsg));
                }

                // A new adapter starts with no row selected.
                PaymentModeAdapter adapter = new PaymentModeAdapter(AddMoneyPaytm.this, paymentModeItems);
                paymentModeList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs even when parsing failed, so the fund lock request always follows the options
            // reply, and its answer goes to the first branch.
            currentState = stateFetchLock;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            new ApiRequestTask(this, this, ApiUrls.GET_FUND_LOCK_LIMITS, hashMap, this, true).send();
        }
    }

    /**
     * Checks run in order and only the first failure is reported: amount above zero, then amount
     * not below minAmount, then a selected mode.
     */
    public void onPayAmountClick(View v) {
        Boolean isValidInput = true;

        String strAmount = FormFields.trimmedText(amountField);
        Double dAmount;
        try {
            // Empty or non-numeric input parses to 0.0 and fails the first check.
            dAmount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            dAmount = 0.0;
        }

        Double dMinAmount;
        try {
            dMinAmount = Double.parseDouble(minAmount);
        } catch (Exception e) {
            dMinAmount = 0.0;
        }

        int selectedPosition = -1;
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        if (adapter != null) {
            selectedPosition = adapter.selectedPosition;
        }

        Double dMaxAmount;
        try {
            dMaxAmount = Double.parseDouble(maxAmount);
        } catch (Exception e) {
            dMaxAmount = 0.0;
        }

        // With minAmount "100", entering 50 shows the minimum error. Entering 150 with no row
        // tapped shows the select-mode toast, and 150 with a row tapped passes.
        if (dAmount.compareTo(0.0) <= 0) {
            isValidInput = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else if (dAmount.compareTo(dMinAmount) < 0) {
            isValidInput = false;
            amountField.setError(getResources().getString(R.string.inst_1, minAmount));
            amountField.requestFocus();
        } else if (selectedPosition < 0) {
            isValidInput = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_payment_mode));
        }

        if (isValidInput) {
            // The adapter is non-null here, since selectedPosition is only 0 or more when an
            // adapter was found above.
            PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
            PaymentModeItem item = paymentModeAdapter.getItem(paymentModeAdapter.selectedPosition);

            HashMap<String, String> hashMap = new HashMap<String, String>();
            // The amount goes in through FormFields.putEncryptedText, and the mode code is
            // encrypted as its decimal text, for example "9" for UPI.
            FormFields.putEncryptedText(amountField, hashMap, "amount");
            hashMap.put("payment_mode", AppUtils.encrypt(String.valueOf(item.paymentMode)));
            // This request goes through ResponseHandler rather than ApiRequestTask and leaves
            // currentState unchanged.
            new ResponseHandler(AddMoneyPaytm.this, AddMoneyPaytm.this, ApiUrls.INITIATE_TRANSACTION, hashMap, AddMoneyPaytm.this, true, 3).start();
        }
    }

    /**
     * Reads the selected row again, so the selection must still be set when the order arrives. The
     * amount is taken from the field as it is now, trimmed.
     */
    @Override
    public void onOrderCreated(String orderId, String mid, String token, String callbackURL) {
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        PaymentModeItem item = adapter.getItem(adapter.selectedPosition);

        Intent intent = new Intent(AddMoneyPaytm.this, PaytmPaymentActivity.class);
        FormFields.putTrimmedExtra(amountField, intent, "amount");
        intent.putExtra("payment_mode", item.paymentMode);
        intent.putExtra("order_id", orderId);
        intent.putExtra("mid", mid);
        intent.putExtra("txnToken", token);
        intent.putExtra("callbackurl", callbackURL);
        // Launched with 9999, so onActivityResult reads the result in its second branch, from the
        // "Response" extra.
        startActivityForResult(intent, 9999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == paytmRequestCode && data != null) {
                String transactionResponse = data.getStringExtra("response");
                JSONObject jsonObject = new JSONObject(transactionResponse);
                String statusResponse = jsonObject.getString("STATUS");
                String message = jsonObject.getString("RESPMSG");
                if (statusResponse.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(AddMoneyPaytm.this, message);
                    finish();
                } else {
                    AppUtils.showToast(AddMoneyPaytm.this, message);
                }
            } else if (requestCode == 9999 && data != null) {
                String transactionResponse = data.getStringExtra("Response");
                JSONObject jsonObject = new JSONObject(transactionResponse);
                String statusResponse = jsonObject.getString("STATUS");
                String message = jsonObject.getString("RESPMSG");
                if (statusResponse.equals("TXN_SUCCESS")) {
                    AppUtils.showToast(AddMoneyPaytm.this, message);
                    finish();
                } else {
                    AppUtils.showToast(AddMoneyPaytm.this, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Treats the action bar up arrow as a back press.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Row data: the mode code sent to the server, the icon and title resource ids, and the
     * server-supplied note shown under the title.
     */
    public final class PaymentModeItem {

        public final int paymentMode;
        public final int iconRes;
        public final int titleRes;
        public final String message;

        public PaymentModeItem(int paymentMode, int iconRes, int titleRes, String message) {
            this.paymentMode = paymentMode;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.message = message;
        }
    }

    /**
     * Draws each mode as a row and tracks one selected row, which the activity reads directly
     * through selectedPosition.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentModeItem> {

        public final Context context;
        public final int itemLayout;
        public final ArrayList<PaymentModeItem> items;
        /**
         * -1 means no row is selected.
         */
        public int selectedPosition = -1;

        public PaymentModeAdapter(Context context, ArrayList<PaymentModeItem> items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.itemLayout = R.layout.payment_mode_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh view on every call and ignores convertView, so each redraw rebuilds
            // all rows and their click listeners.
            View view = LayoutInflater.from(context).inflate(itemLayout, null);
            ImageView image = view.findViewById(R.id.ivImage);
            TextView itemName = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout background = view.findViewById(R.id.background_layout);
            LinearLayout triangle = view.findViewById(R.id.triangle_layout);
            TextView message = view.findViewById(R.id.tvMessage);
            PaymentModeItem offerItem = items.get(position);

            image.setImageResource(offerItem.iconRes);
            itemName.setText(offerItem.titleRes);
            message.setText(offerItem.message);

            // The selected row gets the primary-colour border and its triangle; every other row
            // gets the gray border with the triangle hidden.
            if (selectedPosition == position) {
                Resources res = context.getResources();
                background.setBackground(res.getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle.setVisibility(View.VISIBLE);
            } else {
                Resources res = context.getResources();
                background.setBackground(res.getDrawable(R.drawable.background_white_gray_border, null));
                triangle.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redrawing every row clears the previous highlight, so at most one row looks
                    // selected.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyStyle(view);
            return (view);
        }
    }
}
