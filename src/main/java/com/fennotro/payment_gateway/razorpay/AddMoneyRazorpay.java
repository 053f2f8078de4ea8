/*
 * Runs a wallet top-up through Razorpay checkout. On creation it fetches a minimum amount, then
 * the list of enabled payment modes. The user picks a mode and enters an amount, and a valid entry
 * requests an order. onText turns the order id and the chosen mode into a RazorpayCheckoutOpener,
 * and a successful payment is sent back to the server for verification. Every server reply arrives
 * in onResult, which tells replies apart only by the state field, so state must be set before each
 * request is sent. The payment mode adapter holds the selection that both validation and checkout
 * read.
 */
package com.fennotro.payment_gateway.razorpay;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;
import com.fennotro.data.TextFormat;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GetApiTask;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.listeners.StringCallback;

public class AddMoneyRazorpay extends AppCompatActivity implements ResponseListener, StringCallback, PaymentResultWithDataListener {

    public EditText amountInput;
    public Button payButton;
    public TextView statusText;
    public String minimumAmount = "";
    public ListView paymentModeList;

    /**
     * Values of state that choose how onResult reads the next reply; only the fact that they
     * differ matters.
     */
    public final Integer stateLoadLock = 7;
    public final Integer stateAddMoney = 1;
    public final Integer stateLoadModes = 2;
    /**
     * Starts at 0, which no onResult branch handles. onCreate, the lock-limit branch and
     * verifyPayment each move it on before sending their request.
     */
    public Integer state = 0;

    @Override
    public void onResult(String result, boolean status) {
        // Lock-limit reply: parse the minimum, show it, then chain straight into the payment-mode
        // request.
        if (state.compareTo(stateLoadLock) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                BigDecimal minAmount;
                // A missing or non-numeric fund_request_lock falls back to zero, so no minimum is
                // enforced. For example, "500.00" is stored as "500".
                try {
                    minAmount = new BigDecimal(object.getString("fund_request_lock"));
                } catch (Exception e) {
                    minAmount = BigDecimal.ZERO;
                }
                minimumAmount = minAmount.stripTrailingZeros().toPlainString();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            statusText.setText(getResources().getString(R.string.inst_1, minimumAmount));
            // state changes before the request goes out so the mode reply is read by the third
            // branch.
            state = stateLoadModes;
            HashMap<String, String> params = new HashMap<>();
            new ApiRequestTask(AddMoneyRazorpay.this, AddMoneyRazorpay.this, ApiUrls.PAYMENT_MODES, params, AddMoneyRazorpay.this, true).send();
        } else if (state.compareTo(stateAddMoney) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                String responseStatus = object.getString("status");
                if (responseStatus.equals("1")) {
                    AppUtils.showToast(AddMoneyRazorpay.this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String message = object.getString("message");
                    AppUtils.showToast(AddMoneyRazorpay.this, message);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else if (state.compareTo(stateLoadModes) == 0) {
            try {
                JSONObject object = new JSONObject(result);
                // Every pgw_ key must be present. One missing key throws JSONException, no adapter
                // is set, and the list keeps whatever it showed before.
                Boolean netBankingStatus = object.getString("pgw_netbanking").equals("1");
                Boolean cardStatus = object.getString("pgw_card").equals("1");
                Boolean upiStatus = object.getString("pgw_upi").equals("1");
                Boolean walletStatus = object.getString("pgw_wallet").equals("1");
                Boolean creditCardStatus = object.getString("pgw_credit_card").equals("1");
                String netBankingMsg = object.getString("pgw_nb_msg");
                String creditCardMsg = object.getString("pgw_cc_msg");
                String debitCardMsg = object.getString("pgw_dc_msg");
                String upiMsg = object.getString("pgw_upi_msg");
                String walletMsg = object.getString("pgw_wallet_msg");

                // Rows are added in a fixed order: UPI, net banking, credit card, debit card,
                // wallet. Each row carries the id onText switches on (9, 7, 10, 11, 8), and a mode
                // appears only when its flag is "1".
                ArrayList<PaymentModeItem> paymentModes = new ArrayList<>();
                if (upiStatus) {
                    paymentModes.add(new PaymentModeItem(9, R.drawable.ic_upi_icon, R.string.upi, upiMsg));
                }
                if (netBankingStatus) {
                    paymentModes.add(new PaymentModeItem(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, netBankingMsg));
                }
                if (creditCardStatus) {
                    paymentModes.add(new PaymentModeItem(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, creditCardMsg));
                }
                if (cardStatus) {
                    paymentModes.add(new PaymentModeItem(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, debitCardMsg));
                }
                if (walletStatus) {
                    paymentModes.add(new PaymentModeItem(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMsg));
                }
                // A new adapter starts with no selection, so any earlier pick is dropped.
                AddMoneyRazorpay.PaymentModeAdapter adapter = new AddMoneyRazorpay.PaymentModeAdapter(AddMoneyRazorpay.this, paymentModes);
                paymentModeList.setAdapter(adapter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One selectable row. It holds the mode id that onText maps to checkout flags, drawable and
     * string resource ids, and the server's message for that mode.
     */
    public final class PaymentModeItem {
        public final int decodedValue;
        public final int icon;
        public final int title;
        public final String message;

        public PaymentModeItem(int paymentModeId, int icon, int title, String message) {
            this.decodedValue = paymentModeId;
            this.icon = icon;
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Draws the mode rows and remembers which one was tapped. onPayAmountClick and onText read
     * selectedPosition directly.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<AddMoneyRazorpay.PaymentModeItem> {
        public final ArrayList<AddMoneyRazorpay.PaymentModeItem> items;
        public final int layoutRes;
        public final Context context;

        /**
         * -1 means nothing is picked, and onPayAmountClick refuses to proceed while the value is
         * negative.
         */
        public int selectedPosition = -1;

        public PaymentModeAdapter(@NonNull Context context, ArrayList<AddMoneyRazorpay.PaymentModeItem> items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.layoutRes = R.layout.payment_mode_view;
            this.items = items;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call and convertView is never reused, which is why
            // the ViewHolder lint warning is suppressed.
            @SuppressLint("ViewHolder") View view = mInflater.inflate(layoutRes, null);
            ImageView imageView = view.findViewById(R.id.ivImage);
            TextView textView = view.findViewById(R.id.tvPaymentMode);
            RelativeLayout layout = view.findViewById(R.id.background_layout);
            LinearLayout triangleLayout = view.findViewById(R.id.triangle_layout);
            TextView tvMessage = view.findViewById(R.id.tvMessage);

            final AddMoneyRazorpay.PaymentModeItem movie = items.get(position);
            imageView.setImageResource(movie.icon);
            textView.setText(movie.title);
            tvMessage.setText(movie.message);

            int selectedPosition = this.selectedPosition;
            final Resources resources = context.getResources();
            // Only the selected row gets the primary-colour border and a visible triangle. All
            // other rows get the gray border with the triangle gone.
            if (selectedPosition == position) {
                layout.setBackground(resources.getDrawable(R.drawable.background_white_color_primary_border, null));
                triangleLayout.setVisibility(View.VISIBLE);
            } else {
                layout.setBackground(resources.getDrawable(R.drawable.background_white_gray_border, null));
                triangleLayout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Storing the tapped position and calling notifyDataSetChanged redraws every
                    // row, so the previous pick loses its highlight.
                    PaymentModeAdapter.this.selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_razorpay);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Warms up the Razorpay checkout ahead of the first payment.
        Checkout.preload(getApplicationContext());

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);
        paymentModeList = findViewById(R.id.lvPaymentModes);

        // Set before sending so the lock-limit reply goes to the first branch of onResult, which
        // in turn requests the payment modes.
        state = stateLoadLock;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(AddMoneyRazorpay.this, this, ApiUrls.GET_FUND_LOCK_LIMITS, params, AddMoneyRazorpay.this, true).send();

        ViewUtils.applyClickEffect(payButton);

        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            intent.getBooleanExtra("isDMT", false);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: a positive amount, then the
     * minimum, then a chosen mode.
     */
    public void onPayAmountClick(View v) {
        Boolean isValid;

        String amount = FormFields.trimmedText(amountInput);

        Double amountValue = 0.0;
        // Empty or non-numeric text leaves amountValue at 0.0, so it fails the positive-amount
        // check instead of throwing.
        try {
            amountValue = Double.parseDouble(amount);
        } catch (Exception ignored) {
        }

        Double minAmount = 0.0;
        // An empty or unparsable minimum becomes 0.0. For example, with minimumAmount "500", an
        // entry of "450" fails the second check and the error shows the minimum.
        try {
            minAmount = Double.parseDouble(minimumAmount);
        } catch (Exception ignored) {
        }

        AddMoneyRazorpay.PaymentModeAdapter adapter = (AddMoneyRazorpay.PaymentModeAdapter) paymentModeList.getAdapter();
        // Before the mode list loads there is no adapter, and that counts as no selection.
        int selectedPosition = adapter != null ? adapter.selectedPosition : -1;

        if (amountValue.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amountValue.compareTo(minAmount) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minimumAmount));
            amountInput.requestFocus();
        } else if (selectedPosition < 0) {
            isValid = false;
            AppUtils.showToast(AddMoneyRazorpay.this, getResources().getString(R.string.please_select_payment_mode));
        } else {
            isValid = true;
        }

        if (isValid) {
            HashMap<String, String> params = new HashMap<>();
            // The trimmed field text is sent encrypted, exactly as typed rather than as the parsed
            // number.
            params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            new GetApiTask(AddMoneyRazorpay.this, AddMoneyRazorpay.this, ApiUrls.ADD_MONEY_ORDER, params, AddMoneyRazorpay.this, true, 5).execute();
        }
    }

    @Override
    public void onText(String order_id) {
        String amount;
        try {
            // Multiplies the entered amount by 100 and strips trailing zeros, so "150.5" becomes
            // "15050". Text that is not a number yields "0".
            amount = new BigDecimal(amountInput.getText().toString().trim()).multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            amount = BigDecimal.ZERO.toPlainString();
        }

        AddMoneyRazorpay.PaymentModeAdapter adapter = (AddMoneyRazorpay.PaymentModeAdapter) paymentModeList.getAdapter();
        // The mode picked in the adapter decides which checkout flags are set below.
        final int selectedPaymentModeId = adapter.getItem(adapter.selectedPosition).decodedValue;

        RazorpayCheckoutOpener handler = null;
        // Each id sets exactly one of four flags, in the same order onFlags in RazorpayAddMoney
        // passes them: net banking, card, UPI, wallet. Credit (10) and debit (11) both set only
        // the card flag.
        switch (selectedPaymentModeId) {
            case 7:
                handler = new RazorpayCheckoutOpener(AddMoneyRazorpay.this, this, amount, order_id, "Add to Wallet", true, false, false, false);
                break;
            case 8:
                handler = new RazorpayCheckoutOpener(AddMoneyRazorpay.this, this, amount, order_id, "Add to Wallet", false, false, false, true);
                break;
            case 9:
                handler = new RazorpayCheckoutOpener(AddMoneyRazorpay.this, this, amount, order_id, "Add to Wallet", false, false, true, false);
                break;
            case 10:
                handler = new RazorpayCheckoutOpener(AddMoneyRazorpay.this, this, amount, order_id, "Add to Wallet", false, true, false, false);
                break;
            case 11:
                handler = new RazorpayCheckoutOpener(AddMoneyRazorpay.this, this, amount, order_id, "Add to Wallet", false, true, false, false);
                break;
        }
        // An id outside 7 to 11 leaves handler null, and no checkout opens.
        if (handler != null) {
            handler.fetchKeyAndOpen();
        }
    }

    /**
     * Moves state to stateAddMoney before sending so onResult reads the reply as the verification
     * result. The amount is read again from the field and sent with the Razorpay order id, payment
     * id and signature, each encrypted.
     */
    public void verifyPayment(String orderID, String paymentID, String signature) {
        state = stateAddMoney;

        HashMap<String, String> params = new HashMap<>();
        params.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
        params.put("razorpay_order_id", AppUtils.encrypt(orderID));
        params.put("razorpay_payment_id", AppUtils.encrypt(paymentID));
        params.put("razorpay_signature", AppUtils.encrypt(signature));

        new ApiRequestTask(AddMoneyRazorpay.this, this, ApiUrls.VERIFY_PAYMENT, params, AddMoneyRazorpay.this, true).send();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Known codes append a reason. Any other code shows the bare error prefix.
        String message = getResources().getString(R.string.error) + ": ";

        if (i == Checkout.NETWORK_ERROR) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.network_error)).toString();
        } else if (i == Checkout.INVALID_OPTIONS) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.invalid_options)).toString();
        } else if (i == Checkout.PAYMENT_CANCELED) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.payment_cancelled)).toString();
        } else if (i == Checkout.TLS_ERROR) {
            message = TextFormat.startBuilder(message).append(getResources().getString(R.string.tls_error)).toString();
        }

        AppUtils.showToast(AddMoneyRazorpay.this, message);
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Takes the order id, payment id and signature from the checkout result and passes them to
        // verifyPayment. Any exception is only logged, and in that case no verification request is
        // sent.
        try {
            String orderID = paymentData.getOrderId();
            String paymentID = paymentData.getPaymentId();
            String signature = paymentData.getSignature();

            verifyPayment(orderID, paymentID, signature);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the back action before the superclass handles up navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
