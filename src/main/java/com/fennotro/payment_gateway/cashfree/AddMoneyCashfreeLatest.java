/*
 * Screen for adding money through the Cashfree checkout, built around a list of payment modes the
 * user picks from. On start it requests the enabled modes and shows each as a selectable row. Only
 * after that reply does it send the fund lock request, so a single request is outstanding at a
 * time and requestType always matches it. A pay click checks the amount against the minimum and
 * requires a selected row, then posts the encrypted amount to the create-order endpoint. That
 * reply is read for the environment, order id and token. The checkout callbacks either close the
 * screen on success or show the error.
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

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyCashfreeLatest extends AppCompatActivity implements ResponseListener, CFCheckoutResponseCallback {

    public EditText amountInput;
    public String minAmount = "";
    public TextView instructionText;
    public Integer requestType = 0;
    /**
     * These codes are local to this class and differ from the numbers in AddMoneyCashfree.
     */
    public final Integer fundLockRequest = 1, createOrderRequest = 2, paymentModesRequest = 3;
    public Button payButton;
    public ListView paymentModeList;

    @Override
    public final void onResult(String response, boolean isSuccess) {
        if (requestType.compareTo(fundLockRequest) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                BigDecimal minAmountBD;
                try {
                    minAmountBD = new BigDecimal(jsonObject.getString("fund_request_lock"));
                } catch (Exception e) {
                    minAmountBD = BigDecimal.ZERO;
                }
                minAmount = minAmountBD.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even if parsing failed, showing the previous minAmount (initially empty).
            instructionText.setText(getResources().getString(R.string.inst_1, minAmount));
        } else if (requestType.compareTo(createOrderRequest) == 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    // Order details for the Cashfree checkout session
                    JSONObject jData = jsonObject.getJSONObject("data");
                    // Reading env, order_id or token throws if any is missing, and the catch below
                    // then only logs it.
                    String env = jData.getString("env");
                    String order_id = jData.getString("order_id");
                    String token = jData.getString("token");

                    // "test" selects the sandbox; any other value selects production.
                    CFSession.Environment mode = env.equals("test") ? CFSession.Environment.SANDBOX : CFSession.Environment.PRODUCTION;
                } else AppUtils.showToast(this, jsonObject.getString("message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestType.compareTo(paymentModesRequest) == 0) {
            try {
                JSONObject jPaymentModes = new JSONObject(response);
                // A flag counts as enabled only when its value is exactly "1"; a missing key
                // throws JSONException and skips building the list.
                Boolean isNetbankingEnabled = jPaymentModes.getString("cashfree_netbanking").equals("1"), isDebitCardEnabled = jPaymentModes.getString("cashfree_debit_card").equals("1"), isUPIEnabled = jPaymentModes.getString("cashfree_upi").equals("1"), isWalletEnabled = jPaymentModes.getString("cashfree_wallet").equals("1"), isCreditCardEnabled = jPaymentModes.getString("cashfree_credit_card").equals("1");
                String nbMessage = jPaymentModes.getString("cashfree_nb_message"), ccMessage = jPaymentModes.getString("cashfree_cc_message"), dcMessage = jPaymentModes.getString("cashfree_dc_message"), upiMessage = jPaymentModes.getString("cashfree_upi_message"), walletMessage = jPaymentModes.getString("cashfree_wallet_message");
                ArrayList<PaymentMode> paymentModeArray = new ArrayList<>();

                // Rows appear in the order UPI, netbanking, credit card, debit card, wallet, and
                // only for enabled modes.
                if (isUPIEnabled) paymentModeArray.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, upiMessage));

                if (isNetbankingEnabled) paymentModeArray.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nbMessage));

                if (isCreditCardEnabled) paymentModeArray.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, ccMessage));

                if (isDebitCardEnabled) paymentModeArray.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, dcMessage));

                if (isWalletEnabled)
                    paymentModeArray.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, walletMessage));

                PaymentModeAdapter adapter = new PaymentModeAdapter(this, paymentModeArray);
                paymentModeList.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent after the try, so the limit is still fetched when the modes reply fails to
            // parse, leaving the list without an adapter.
            requestType = fundLockRequest;
            HashMap<String, String> data = new HashMap<>();
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GET_FUND_LOCK_LIMITS, data, this, true);
            task.send();
        }
    }

    @Override
    public void onPaymentVerify(String orderID) {
        // Shows success and closes the screen without setting a result.
        AppUtils.showToast(this, getResources().getString(R.string.amount_added_successfully));
        finish();
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderID) {
        // The SDK's error message is shown and the screen stays open for another attempt.
        AppUtils.showToast(this, cfErrorResponse.getMessage());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_latest);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountInput = (EditText) findViewById(R.id.txtUPIAmount);
        payButton = (Button) findViewById(R.id.btnPayAmount);
        instructionText = (TextView) findViewById(R.id.text1);
        paymentModeList = (ListView) findViewById(R.id.lvPaymentModes);

        ViewUtils.applyTouchEffect(payButton);

        Intent intent = getIntent();

        if (intent.hasExtra("isDMT")) intent.getBooleanExtra("isDMT", false);

        // The modes request is sent first; the fund lock request follows from its reply.
        requestType = paymentModesRequest;
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.GET_PAYMENT_MODES, data, this, true);
        task.send();
    }

    public void onPayAmountClick(View view) {
        String addMoney = amountInput.getText().toString().trim();
        Double enteredAmount, fundLockLimit;

        try {
            enteredAmount = Double.parseDouble(addMoney);
        } catch (Exception e) {
            enteredAmount = 0.0;
        }

        try {
            fundLockLimit = Double.parseDouble(minAmount);
        } catch (Exception e) {
            fundLockLimit = 0.0;
        }

        Boolean isValid;
        PaymentModeAdapter adapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        // A missing adapter (modes not yet received or unparsable) counts as -1, the same as no
        // row picked.
        int paymentMode = adapter != null ? adapter.selectedIndex : -1;
        // Checks run in order (positive, at least the minimum, a mode chosen); amount problems
        // mark the field, while a missing mode shows a toast. With minimum 100, entering 150
        // without tapping a row gives the toast.
        if (enteredAmount.compareTo(0.0) <= 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (enteredAmount.compareTo(fundLockLimit) < 0) {
            isValid = false;
            amountInput.setError(getResources().getString(R.string.inst_1, minAmount));
            amountInput.requestFocus();
        } else if (paymentMode < 0) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_payment_mode));
        } else isValid = true;

        if (isValid) {
            HashMap<String, String> data = new HashMap<>();
            data.put("amount", AppUtils.encrypt(amountInput.getText().toString().trim()));
            // Set before sending so the reply reaches the create-order branch.
            requestType = createOrderRequest;
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.CREATE_ORDER, data, this, true);
            task.send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Draws each payment mode row and tracks which one is chosen; selectedIndex is read by
     * onPayAmountClick to require a selection.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {
        // Index of the chosen payment mode, -1 while none is selected
        public int selectedIndex = -1;
        public final Context context;
        public final int layoutResId;
        public final ArrayList<PaymentMode> items;

        public PaymentModeAdapter(Context context, ArrayList<PaymentMode> items) {
            super(context, R.layout.payment_mode_view, items);
            this.context = context;
            this.layoutResId = R.layout.payment_mode_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Each call inflates a fresh row and fills it from the PaymentMode at this position.
            View rowView = inflater.inflate(layoutResId, null);

            ImageView icon = rowView.findViewById(R.id.ivImage);
            TextView txtPaymentMode = rowView.findViewById(R.id.tvPaymentMode);

            RelativeLayout background_layout = rowView.findViewById(R.id.background_layout);
            LinearLayout triangle_layout = rowView.findViewById(R.id.triangle_layout);

            TextView tvMessage = rowView.findViewById(R.id.tvMessage);

            PaymentMode item = items.get(position);
            icon.setImageResource(item.drawable);
            txtPaymentMode.setText(item.txt);
            tvMessage.setText(item.description);

            // The selected row gets the primary border and visible triangle; every other row gets
            // the gray border with the triangle hidden.
            if (selectedIndex == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);

            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);

            }

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the position and notifying redraws every row, so the previously
                    // chosen row loses its highlight.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            ViewUtils.applyTouchEffect(rowView);
            return rowView;
        }
    }

    /**
     * One list entry: icon drawable id, label string id and the server's description text.
     */
    public final class PaymentMode {
        public final int drawable;
        public final int txt;
        public final String description;
        public PaymentMode(int paymentMode, int drawable, int txt, String description) {
            this.drawable = drawable;
            this.txt = txt;
            this.description = description;
        }
    }
}
