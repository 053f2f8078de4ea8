/*
 * Collects the payment method for a checkout and places the order. onCreate reads the cart, totals
 * and address from the launching intent. The order button then branches on the checked radio
 * button: wallet and cash on delivery go straight to submitOrder, while online payment first posts
 * an encrypted amount to the payment-order endpoint. onStringPair opens the Razorpay checkout with
 * the strings it receives, and onPaymentSuccess submits the order with the returned order id,
 * payment id and signature. submitOrder works out per-item discount and GST figures and sends
 * everything encrypted to the place-order endpoint, whose outcome is handled in onResult, while
 * onValue and onSettings update the wallet label, the wallet balance and the online option.
 */
package com.fennotro.ecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.payment_gateway.razorpay.RazorpayCheckoutOpener;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiResponseHandler;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ValueCallback;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.ecommerce.data.ListFilterCodes;
import com.fennotro.ecommerce.data.PaymentStatusCodes;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.RequestHandler;
import app.listeners.SettingsListener;
import app.listeners.StringPairListener;

public class PaymentActivity extends AppCompatActivity implements StringPairListener, PaymentResultWithDataListener, ValueCallback, ResponseListener, SettingsListener {

    public RadioButton walletRadio, onlineRadio, codRadio;
    public TextView totalAmountText;
    public RoundRectView orderNowView;

    /**
     * Replaced by the intent's list in onCreate, and iterated by submitOrder to build
     * order_details_list.
     */
    public ArrayList<Cart> cartList = new ArrayList<>();
    /**
     * Amounts are kept as strings and parsed with BigDecimal at each use, falling back to zero
     * when a string does not parse; walletBalance stays "0" until onValue runs. paymentId is set
     * by onStringPair and sent as payment_id.
     */
    public String orderTotal = "0", deliveryCharges = "0", walletBalance = "0", paymentId = "";
    /**
     * Stays null unless all four intent extras are present, and submitOrder reads every address
     * field, so an order can only be submitted after a complete launch intent.
     */
    public Address address;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        getSupportActionBar().setTitle(R.string.payment);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        walletRadio = findViewById(R.id.rbWallet);
        onlineRadio = findViewById(R.id.rbOnline);
        codRadio = findViewById(R.id.rbCOD);
        totalAmountText = findViewById(R.id.tvTotalAmount);
        orderNowView = findViewById(R.id.orderNowView);

        Intent intent = getIntent();
        // The extras are read only as a group, so if any one is missing all four defaults remain
        // and the total text is left unset.
        if (intent.hasExtra("CartList") && intent.hasExtra("DeliveryCharges") && intent.hasExtra("OrderTotal") && intent.hasExtra("Address")) {
            cartList = (ArrayList<Cart>) intent.getSerializableExtra("CartList");
            deliveryCharges = intent.getStringExtra("DeliveryCharges");
            orderTotal = intent.getStringExtra("OrderTotal");
            address = (Address) intent.getSerializableExtra("Address");
            totalAmountText.setText(orderTotal);
        }

        orderNowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                String orderType, paymentType;

                if (walletRadio.isChecked()) {
                    BigDecimal balance;
                    // An unparseable balance counts as zero, so any positive total is then
                    // refused.
                    try { balance = new BigDecimal(walletBalance); } catch (Exception e) { balance = BigDecimal.ZERO; }

                    BigDecimal amount;
                    try { amount = new BigDecimal(orderTotal); } catch (Exception e) { amount = BigDecimal.ZERO; }

                    // Only a strictly lower balance is refused. With a balance of 500 and a total
                    // of 500 the order goes ahead as prepaid from the wallet.
                    if (balance.compareTo(amount) < 0) {
                        AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.your_wallet_balance_is_low));
                    } else {
                        orderType = ListFilterCodes.PREPAID.toString();
                        paymentType = PaymentStatusCodes.WALLET.toString();
                        submitOrder(orderType, paymentType, "");
                    }
                } else if (onlineRadio.isChecked()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("amount", AppUtils.encrypt(orderTotal));

                    // Starts online payment by posting only the encrypted order total; the
                    // activity itself is passed as context and listener, and no order is placed
                    // until a payment succeeds.
                    new ApiResponseHandler(PaymentActivity.this, PaymentActivity.this, ApiUrls.CREATE_PAYMENT_ORDER, params, PaymentActivity.this, true, 4).execute();
                } else if (codRadio.isChecked()) {
                    orderType = ListFilterCodes.COD.toString();
                    paymentType = PaymentStatusCodes.COD.toString();
                    submitOrder(orderType, paymentType, "");
                }
            }
        });

        // Sent once on creation with this activity passed as its listeners; onValue and onSettings
        // on this class consume a balance value and the settings flags.
        new RequestHandler(PaymentActivity.this, this, this, true, 6).sendRequest();
    }

    @Override
    public final void onStringPair(String paymentDetails, String apiFeeDetails) {
        // Stores the second string for submitOrder's payment_id field, and uses the first as
        // checkout details.
        paymentId = apiFeeDetails;

        BigDecimal amount;
        try { amount = new BigDecimal(orderTotal); } catch (Exception e) { amount = BigDecimal.ZERO; }
        // Converts the rupee total to the smallest currency unit. For example, "499.50" becomes
        // 49950.00, which stripTrailingZeros and toPlainString turn into "49950"; an unparseable
        // total becomes "0".
        amount = amount.multiply(new BigDecimal(100));

        RazorpayCheckoutOpener razorPayClient = new RazorpayCheckoutOpener(PaymentActivity.this, PaymentActivity.this, amount.stripTrailingZeros().toPlainString(), paymentDetails, "Add to Wallet", Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE);
        razorPayClient.fetchKeyAndOpen();
    }

    /**
     * Builds the full order request. The paymentId parameter is sent as razorpay_payment_details,
     * while payment_id comes from the field set in onStringPair. For wallet and cash on delivery
     * the parameter is empty.
     */
    public final void submitOrder(String orderType, String paymentType, String paymentId) {
        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncrypted(orderType, params, "order_type", paymentType, "payment_type");
        params.put("total_amount", AppUtils.encrypt(orderTotal));
        FormFields.putEncrypted(deliveryCharges, params, "delivery_charges", paymentId, "razorpay_payment_details");
        params.put("name", AppUtils.encrypt(address.getName()));
        params.put("mobile_number", AppUtils.encrypt(address.getMobileNumber()));
        params.put("address", AppUtils.encrypt(address.getAddress()));
        params.put("city", AppUtils.encrypt(address.getCity()));
        params.put("district", AppUtils.encrypt(address.getDistrict()));
        params.put("state", AppUtils.encrypt(address.getState()));
        params.put("pincode", AppUtils.encrypt(address.getPincode()));
        params.put("payment_id", AppUtils.encrypt(this.paymentId));

        BigDecimal totalDiscount = BigDecimal.ZERO;
        BigDecimal totalProdcutAmount = BigDecimal.ZERO;
        JSONArray orderDetailsList = new JSONArray();
        // A failure on any single item shows a toast and returns before the request is sent, so
        // the order is placed either with every item or not at all.
        for (int i = 0; i < cartList.size(); i++) {
            try {
                Cart cart = cartList.get(i);
                JSONObject orderDetails = new JSONObject();
                orderDetails.put("product_details_id", cart.getProduct_details_id());
                orderDetails.put("quantity", cart.getQuantity());
                orderDetails.put("unit_price", cart.getUnit_price());
                orderDetails.put("discount_rate", cart.getDiscount());

                BigDecimal unitPrice;
                try { unitPrice = new BigDecimal(cart.getUnit_price()); } catch (Exception e) { unitPrice = BigDecimal.ZERO; }

                BigDecimal discountRate;
                try { discountRate = new BigDecimal(cart.getDiscount()); } catch (Exception e) { discountRate = BigDecimal.ZERO; }

                BigDecimal quantity;
                try { quantity = new BigDecimal(cart.getQuantity()); } catch (Exception e) { quantity = BigDecimal.ZERO; }

                // The gross line value is kept so the discount can be derived as a difference
                // after the unit price is rounded.
                BigDecimal beforDiscount = unitPrice.multiply(quantity);

                if (discountRate.compareTo(BigDecimal.ZERO) == 1) {
                    // Applies the percentage discount and rounds the unit price to whole units.
                    // For example, 199 at 15 percent is 199 - 29.85 = 169.15, which becomes 169;
                    // with quantity 2 the amount is 338, the pre-discount value is 398 and the
                    // discount is 60.
                    unitPrice = unitPrice.subtract(discountRate.multiply(unitPrice).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                }

                BigDecimal amount = unitPrice.multiply(quantity);

                BigDecimal discountAmount = beforDiscount.subtract(amount);
                totalDiscount = totalDiscount.add(discountAmount);

                // Both running totals are sent encrypted after the loop as total_product_amount
                // and total_discount.
                totalProdcutAmount = totalProdcutAmount.add(amount);

                // Unused rates stay "0" and unused amounts stay zero, so every item always carries
                // all six tax fields.
                String cgstRateValue = "0", sgstRateValue = "0", igstRateValue = "0";
                BigDecimal cgstRate = BigDecimal.ZERO, sgstRate = BigDecimal.ZERO, igstRate = BigDecimal.ZERO;
                BigDecimal cgstAmount = BigDecimal.ZERO, sgstAmount = BigDecimal.ZERO, igstAmount = BigDecimal.ZERO;
                // Within Maharashtra the tax is split into CGST and SGST, otherwise IGST applies
                if (address.getState().equalsIgnoreCase("Maharashtra")) {
                    cgstRateValue = cart.getCgst_rate();
                    sgstRateValue = cart.getSgst_rate();

                    try {
                        cgstRate = new BigDecimal(cart.getCgst_rate());
                    } catch (Exception e) {
                        cgstRate = BigDecimal.ZERO;
                    }

                    try {
                        sgstRate = new BigDecimal(cart.getSgst_rate());
                    } catch (Exception e) {
                        sgstRate = BigDecimal.ZERO;
                    }

                    // The amount already includes tax, so the taxable base is backed out of it.
                    // For example, 1180 with CGST 9 and SGST 9 gives 118000 / 118 = 1000.00; each
                    // tax is then 9 * 1000.00 / 100 = 90.00.
                    BigDecimal base = amount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(cgstRate).add(sgstRate), 2, RoundingMode.HALF_UP);
                    base = base.setScale(2, RoundingMode.HALF_UP);

                    if (cgstRate.compareTo(BigDecimal.ZERO) == 1) {
                        // Dividing by 100 always terminates, so divide without a scale cannot
                        // throw here; the result is then rounded to paise.
                        cgstAmount = cgstRate.multiply(base).divide(new BigDecimal(100));
                        cgstAmount = cgstAmount.setScale(2, RoundingMode.HALF_UP);
                    }

                    if (sgstRate.compareTo(BigDecimal.ZERO) == 1) {
                        sgstAmount = sgstRate.multiply(base).divide(new BigDecimal(100));
                        sgstAmount = sgstAmount.setScale(2, RoundingMode.HALF_UP);
                    }
                } else {
                    igstRateValue = cart.getIgst_rate();

                    try {
                        igstRate = new BigDecimal(cart.getIgst_rate());
                    } catch (Exception e) {
                        igstRate = BigDecimal.ZERO;
                    }

                    // Same back-calculation with a single rate. For example, 1120 at IGST 12 gives
                    // 112000 / 112 = 1000.00 and an IGST amount of 120.00.
                    BigDecimal base = amount.multiply(new BigDecimal(100)).divide(new BigDecimal(100).add(igstRate), 2, RoundingMode.HALF_UP);
                    base = base.setScale(2, RoundingMode.HALF_UP);

                    if (igstRate.compareTo(BigDecimal.ZERO) == 1) {
                        igstAmount = igstRate.multiply(base).divide(new BigDecimal(100));
                        igstAmount = igstAmount.setScale(2, RoundingMode.HALF_UP);
                    }
                }

                // The rate fields carry the cart's raw strings, while the amount fields carry the
                // computed BigDecimal values.
                orderDetails.put("discount_amount", discountAmount.stripTrailingZeros().toPlainString());
                orderDetails.put("cgst_rate", cgstRateValue);
                orderDetails.put("sgst_rate", sgstRateValue);
                orderDetails.put("igst_rate", igstRateValue);
                orderDetails.put("igst_amount", igstAmount.toPlainString());
                orderDetails.put("cgst_amount", cgstAmount.toPlainString());
                orderDetails.put("sgst_amount", sgstAmount.toPlainString());
                orderDetails.put("total_amount", amount.toPlainString());

                orderDetailsList.put(orderDetails);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.failed_to_place_order));
                return;
            }
        }
        params.put("total_product_amount", AppUtils.encrypt(totalProdcutAmount.toPlainString()));
        params.put("total_discount", AppUtils.encrypt(totalDiscount.toPlainString()));
        params.put("order_details_list", AppUtils.encrypt(orderDetailsList.toString()));

        new ApiRequestTask(PaymentActivity.this, this, ApiUrls.PLACE_ORDER, params, this, true).send();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            String razorpayOrderId = paymentData.getOrderId();
            String razorpayPaymentId = paymentData.getPaymentId();
            String razorpaySignature = paymentData.getSignature();

            JSONObject jRazorpayDetails = new JSONObject();
            jRazorpayDetails.put("razorpay_order_id", razorpayOrderId);
            jRazorpayDetails.put("razorpay_payment_id", razorpayPaymentId);
            jRazorpayDetails.put("razorpay_signature", razorpaySignature);

            submitOrder(ListFilterCodes.PREPAID.toString(), PaymentStatusCodes.ONLINE.toString(), jRazorpayDetails.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentError(int errorCode, String response, PaymentData paymentData) {
        // Codes outside the four checked ones leave only the error prefix in the toast.
        String error = getResources().getString(R.string.error)+": ";
        if (errorCode == Checkout.NETWORK_ERROR) {
            error += getResources().getString(R.string.network_error);
        } else if (errorCode == Checkout.INVALID_OPTIONS) {
            error += getResources().getString(R.string.invalid_options);
        } else if (errorCode == Checkout.PAYMENT_CANCELED) {
            error += getResources().getString(R.string.payment_cancelled);
        } else if (errorCode == Checkout.TLS_ERROR) {
            error += getResources().getString(R.string.tls_error);
        }

        AppUtils.showToast(PaymentActivity.this, error);
    }

    @Override
    public final void onValue(String value) {
        walletBalance = value;
        walletRadio.setText(getResources().getString(R.string.wallet)+" ("+getResources().getString(R.string.rupee)+value+")");
    }

    @Override
    public final void onResult(String caller, boolean result) {
        if (!result) {
            if (caller.equals(ResultCodes.ORDER_PLACED.toString())) {
                // Returns RESULT_OK to whichever activity started this one and closes, so a placed
                // order ends the payment screen.
                Intent intent = new Intent(PaymentActivity.this, BillingInformation.class);
                setResult(RESULT_OK, intent);
                finish();
            } else if (caller.equals(ResultCodes.ORDER_FAILED.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.failed_to_place_order));
            } else if (caller.equals(ResultCodes.INSUFFICIENT_BALANCE.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.insufficient_balance_in_wallet));
            } else if (caller.equals(ResultCodes.RAZORPAY_DETAILS_EMPTY.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.razorpay_api_details_empty));
            } else if (caller.equals(ResultCodes.PAYMENT_VERIFICATION_FAILED.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.payment_verification_failed));
            } else if (caller.equals(ResultCodes.PAYMENT_MODE_NOT_FOUND.toString())) {
                AppUtils.showToast(PaymentActivity.this, getResources().getString(R.string.payment_mode_not_found));
            }
        }
    }

    @Override
    public final void onSettings(Boolean showAd, Boolean showReminder, Boolean showOnlinePayment, Boolean showWalletHistory, Boolean showCompanyPolicy, Boolean showWallet, String sliderPath, String logoPath, String upiID, String minimumTransferAmount, Boolean showPaymentRequest, String razorpayAPIKey) {
        if (showOnlinePayment) {
            onlineRadio.setVisibility(View.VISIBLE);
        } else {
            onlineRadio.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Handles the action bar's up arrow the same way as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
