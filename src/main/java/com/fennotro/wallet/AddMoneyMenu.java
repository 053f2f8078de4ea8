/*
 * Shows a menu of ways to add money to the wallet, where each way is a card that opens its own
 * screen when tapped. onCreate binds the cards, hides every optional one and requests the menu
 * settings from the server. The reply arrives in onResult, which reads an on/off flag and a
 * message for each card, shows or hides the cards to match, and stores the vpa value. The Cashfree
 * VPA card later passes that vpa value to its screen. onSettings applies the same show-or-hide
 * rule to a set of flags passed in directly.
 */
package com.fennotro.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeLatest;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.payment_gateway.razorpay.AddMoneyPG;

import app.listeners.SettingsListener;

import java.util.HashMap;

import org.json.JSONObject;

public class AddMoneyMenu extends AppCompatActivity implements SettingsListener, ResponseListener {

    public TextView title;
    public TextView upiMsg;
    public TextView upiAppMsg;
    public TextView paymentGatewayMsg;
    public RoundRectView upiLayout;
    public RoundRectView bankLayout;
    public RoundRectView upiAppsLayout;
    public RoundRectView paymentGatewayLayout;
    public RoundRectView iciciLayout;
    public TextView iciciMsg;
    public RoundRectView collectPayRequestLayout;
    public RoundRectView iptLayout;
    public RoundRectView cashfreePaymentGatewayLayout;
    public RoundRectView cfVpaLayout;
    public TextView cashfreePaymentGatewayMsg;
    public TextView cfVpaMsg;

    /**
     * Empty until a settings reply contains a "vpa" key. It is read when the VPA card is tapped,
     * so the screen gets the latest value received.
     */
    public String vpa = "";

    /**
     * Each enabled flag makes its card visible and sets its message; a disabled flag only hides
     * the card, so its text is left unchanged. The collect-pay card has no message to set. The
     * flags are unboxed, so a null Boolean throws NullPointerException.
     */
    @Override
    public void onSettings(Boolean isUPIEnabled, Boolean isUPIAppsEnabled, Boolean isPaymentGatewayEnabled, Boolean isIciciEnabled, Boolean isCollectPayEnabled, Boolean isIPTEnabled, String upi_msg, String upi_apps_msg, String payment_gateway_msg, String icici_msg, Boolean qr_enabled, String qr_msg) {
        if(isUPIEnabled) {
            upiLayout.setVisibility(View.VISIBLE);
            upiMsg.setText(upi_msg);
        }else {
            upiLayout.setVisibility(View.GONE);
        }

        if(isUPIAppsEnabled) {
            upiAppsLayout.setVisibility(View.VISIBLE);
            upiAppMsg.setText(upi_apps_msg);
        }else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if(isPaymentGatewayEnabled) {
            paymentGatewayLayout.setVisibility(View.VISIBLE);
            paymentGatewayMsg.setText(payment_gateway_msg);
        }else {
            paymentGatewayLayout.setVisibility(View.GONE);
        }

        if(isIciciEnabled) {
            iciciLayout.setVisibility(View.VISIBLE);
            iciciMsg.setText(icici_msg);
        }else {
            iciciLayout.setVisibility(View.GONE);
        }

        if(isCollectPayEnabled) {
            collectPayRequestLayout.setVisibility(View.VISIBLE);
        }else {
            collectPayRequestLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_menu);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        title = findViewById(R.id.tvTitle);
        upiMsg = findViewById(R.id.tvUPIMsg);
        upiAppMsg = findViewById(R.id.tvUPIAppMsg);
        paymentGatewayMsg = findViewById(R.id.tvPaymentGatewayMsg);
        upiLayout = findViewById(R.id.upi_layout);
        bankLayout = findViewById(R.id.bank_layout);
        upiAppsLayout = findViewById(R.id.upi_apps_layout);
        paymentGatewayLayout = findViewById(R.id.payment_gateway_layout);
        iciciLayout = findViewById(R.id.icici_layout);
        iciciMsg = findViewById(R.id.tvICICIMsg);
        collectPayRequestLayout = findViewById(R.id.collect_pay_request_layout);
        iptLayout = findViewById(R.id.ipt_layout);
        cashfreePaymentGatewayLayout = findViewById(R.id.cashfree_payment_gateway_layout);
        cashfreePaymentGatewayMsg = findViewById(R.id.tvCashfreePaymentGatewayMsg);
        cfVpaLayout = findViewById(R.id.cf_vpa_layout);
        cfVpaMsg = findViewById(R.id.tvCfVPAMsg);

        // Every optional card starts hidden, so only options the server enables ever appear.
        // bankLayout is not hidden here, and neither onSettings nor onResult changes it, so the
        // bank card stays visible.
        upiLayout.setVisibility(View.GONE);
        upiAppsLayout.setVisibility(View.GONE);
        paymentGatewayLayout.setVisibility(View.GONE);
        iciciLayout.setVisibility(View.GONE);
        collectPayRequestLayout.setVisibility(View.GONE);
        cashfreePaymentGatewayLayout.setVisibility(View.GONE);
        cfVpaLayout.setVisibility(View.GONE);
        iptLayout.setVisibility(View.GONE);

        title.setTextColor(Color.BLACK);

        // This activity is passed as the listener, so the server reply comes back through
        // onResult.
        new EcommerceApiCallback(AddMoneyMenu.this, AddMoneyMenu.this, ApiUrls.ADD_MONEY_MENU_SETTINGS, new HashMap<>(), AddMoneyMenu.this, true, 5).execute();

        upiLayout.setOnClickListener(v -> startActivity(new Intent(AddMoneyMenu.this, AddMoney.class)));
        bankLayout.setOnClickListener(v -> startActivity(new Intent(AddMoneyMenu.this, FundRequest.class)));
        upiAppsLayout.setOnClickListener(v -> startActivity(new Intent(AddMoneyMenu.this, SelectUPIApp.class)));
        paymentGatewayLayout.setOnClickListener(v -> startActivity(new Intent(AddMoneyMenu.this, AddMoneyPG.class)));
        iciciLayout.setOnClickListener(v -> startActivity(new Intent(AddMoneyMenu.this, AddMoneyICICI.class)));
        collectPayRequestLayout.setOnClickListener(v -> startActivity(new Intent(AddMoneyMenu.this, CollectPayRequest.class)));
        cashfreePaymentGatewayLayout.setOnClickListener(v -> {
            startActivity(new Intent(AddMoneyMenu.this, AddMoneyCashfreeLatest.class));
        });
        // vpa is read at tap time rather than when the listener is created, so the value stored by
        // onResult is the one sent.
        cfVpaLayout.setOnClickListener(v -> {
            Intent i = new Intent(AddMoneyMenu.this, AddMoneyCashfreeVPA.class);
            i.putExtra("vpa", vpa);
            startActivity(i);
        });

        // The click effect is applied to the eight cards that have listeners; iptLayout gets no
        // listener.
        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, paymentGatewayLayout, iciciLayout, collectPayRequestLayout, cashfreePaymentGatewayLayout, cfVpaLayout);
    }

    /**
     * The up arrow acts like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An error reply is ignored, so the cards keep their current visibility, which is all hidden
     * on first load. Every key except "vpa" is read with getString, so a missing key throws
     * JSONException. That exception is caught before any visibility change, and the whole reply is
     * skipped.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A card counts as enabled only when its flag is exactly the text "1"; for
                // example, "upi":"1" shows the UPI card, and "0" or any other value hides it.
                Boolean isUPIEnabled = jsonObject.getString("upi").equals("1");
                Boolean isUPIAppsEnabled = jsonObject.getString("upi_apps").equals("1");
                String upi_msg = jsonObject.getString("upi_msg");
                String upi_apps_msg = jsonObject.getString("upi_app_msg");
                Boolean isPaymentGatewayEnabled = jsonObject.getString("paytm").equals("1");
                String payment_gateway_msg = jsonObject.getString("paytm_message");
                Boolean isCashfreePaymentGatewayEnabled = jsonObject.getString("cashfree_status").equals("1");
                String cashfree_payment_gateway_msg = jsonObject.getString("cashfree_msg");
                Boolean isCfVpaEnabled = jsonObject.getString("cashfree_vpa").equals("1");
                String cf_vpa_msg = jsonObject.getString("cashfree_vpa_msg");

                // "vpa" is optional; if it is absent, the value from an earlier reply or the
                // initial empty string is kept.
                if (jsonObject.has("vpa")) {
                    vpa = jsonObject.getString("vpa");
                }
                // Same rule as onSettings: show the card and set its message, or hide it and leave
                // its text.
                if (isUPIEnabled) {
                    upiLayout.setVisibility(View.VISIBLE);
                    upiMsg.setText(upi_msg);
                } else {
                    upiLayout.setVisibility(View.GONE);
                }

                if (isUPIAppsEnabled) {
                    upiAppsLayout.setVisibility(View.VISIBLE);
                    upiAppMsg.setText(upi_apps_msg);
                } else {
                    upiAppsLayout.setVisibility(View.GONE);
                }

                if (isPaymentGatewayEnabled) {
                    paymentGatewayLayout.setVisibility(View.VISIBLE);
                    paymentGatewayMsg.setText(payment_gateway_msg);
                } else {
                    paymentGatewayLayout.setVisibility(View.GONE);
                }

                if (isCashfreePaymentGatewayEnabled) {
                    cashfreePaymentGatewayLayout.setVisibility(View.VISIBLE);
                    cashfreePaymentGatewayMsg.setText(cashfree_payment_gateway_msg);
                } else {
                    cashfreePaymentGatewayLayout.setVisibility(View.GONE);
                }

                if (isCfVpaEnabled) {
                    cfVpaLayout.setVisibility(View.VISIBLE);
                    cfVpaMsg.setText(cf_vpa_msg);
                } else {
                    cfVpaLayout.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
