/*
 * Builds a grid of add-money payment groups from two server replies fetched one after the other.
 * The first request fetches per-mode minimum and maximum amounts into paymentModes. onResult then
 * sends a second request for the enabled-options settings, and requestStage tells onResult which
 * reply it is handling. showPaymentOptions turns the settings flags into PaymentOption lists
 * grouped by kind, looks up each option's limits with getMinAmount and getMaxAmount, drops empty
 * groups and hands the rest to PaymentGroupAdapter. Tapping a group opens either the fund request
 * screen or AddMoneyOptionsHeading with that group's options and the three API ids, and then
 * closes this screen.
 */
package com.fennotro.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.PaymentOption;
import com.fennotro.data.PaymentOptionGroup;
import com.fennotro.data.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyOptions extends AppCompatActivity implements ResponseListener {

    public GridView gridView;
    /**
     * Starts at 0, is set to modesStage before the first request and is switched to optionsStage
     * after the limits are parsed. The two stage values serve only as tags compared in onResult.
     */
    public Integer requestStage = 0;
    public final Integer optionsStage = 6;
    public final Integer modesStage = 1;
    /**
     * These API ids are filled from the settings reply. They are used to match limit rows and are
     * also passed as extras to the next screen.
     */
    public String paytmApi = "";
    public String payuApi = "";
    public String razorpayApi = "";
    /**
     * Holds the limit rows from the first reply. While it is empty, both amount lookups return
     * "0.00".
     */
    public JSONArray paymentModes = new JSONArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_options);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.gvOptions);

        requestStage = modesStage;
        HashMap<String, String> params = new HashMap<>();
        // The customer type is encrypted through AppUtils before it is sent as the only parameter.
        params.put("customer_type", AppUtils.encrypt(AppUtils.currentUser.getType()));

        // The reply comes back through onResult while requestStage equals modesStage.
        new ApiRequestTask(AddMoneyOptions.this, AddMoneyOptions.this, ApiUrls.PAYMENT_MODE_LIMITS,params, AddMoneyOptions.this, true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Scans the limit rows in order and returns max_amount from the first row whose payment_mode
     * equals mode as decimal text and whose api_id matches. A null api_id matches any row. For
     * example, with mode 9 and api_id "5", a row {"payment_mode":"9","api_id":"3"} is skipped and
     * the row {"9","5"} supplies the result. If no row matches, the result is "0.00". max_amount
     * is read before the match test, so a row missing it ends the scan with "0.00".
     */
    public String getMaxAmount(int mode, String api_id){
        String amount = "0.00";
        try {
            for (int i = 0; i < paymentModes.length(); i++){
                JSONObject object = paymentModes.getJSONObject(i);
                String payment_mode = object.getString("payment_mode");
                String max_amount = object.getString("max_amount");
                if(String.valueOf(mode).equals(payment_mode) && (api_id == null || api_id.equals(object.getString("api_id")))){
                    amount =  max_amount;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Same scan as getMaxAmount, but it returns min_amount; here a row missing min_amount ends the
     * scan early.
     */
    public String getMinAmount(int mode, String api_id){
        String amount = "0.00";
        try {
            for (int i = 0; i < paymentModes.length(); i++){
                JSONObject object = paymentModes.getJSONObject(i);
                String payment_mode = object.getString("payment_mode");
                String min_amount = object.getString("min_amount");
                if(String.valueOf(mode).equals(payment_mode) && (api_id == null || api_id.equals(object.getString("api_id")))){
                    amount =  min_amount;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }

    /**
     * Error replies are dropped, so the grid stays empty.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if(!isError){
            if(requestStage.compareTo(optionsStage) == 0){
                showPaymentOptions(result);
            }else if(requestStage.compareTo(modesStage) == 0){
                // The stage is switched before the second request is sent, so its reply is routed
                // to showPaymentOptions. If the limits do not parse as an array, the stage stays
                // at modesStage and the second request is never sent.
                try {
                    paymentModes = new JSONArray(result);
                    requestStage = optionsStage;
                    new ApiRequestTask(AddMoneyOptions.this, AddMoneyOptions.this, ApiUrls.ADD_MONEY_OPTIONS_SETTINGS, new HashMap<>(), AddMoneyOptions.this, true).send();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every key is read with getString, so one missing key throws JSONException. The catch skips
     * the rest, and the grid is left without an adapter.
     */
    public void showPaymentOptions(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);

            Boolean isUpiEnabled = jsonObject.getString("upi").equals("1");
            Boolean isUpiAppsEnabled = jsonObject.getString("upi_apps").equals("1");
            String pgw_msg = jsonObject.getString("pgw_msg");
            String upi_msg = jsonObject.getString("upi_msg");
            String upi_apps_msg = jsonObject.getString("upi_app_msg");
            Boolean isIciciEnabled = jsonObject.getString("icici_bank").equals("1");
            String icici_msg = jsonObject.getString("icici_bank_msg");
            Boolean isCollectPayEnabled = jsonObject.getString("collect_pay").equals("1");
            Boolean isQrPayEnabled = jsonObject.getString("qr").equals("1");

            // A gateway method is offered only when both the gateway's master flag and that
            // method's flag are "1".
            Boolean pgw_status = jsonObject.getString("pgw_status").equals("1");
            Boolean pgw_netbanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pgw_card = jsonObject.getString("pgw_card").equals("1");
            Boolean pgw_upi = jsonObject.getString("pgw_upi").equals("1");
            Boolean pgw_wallet = jsonObject.getString("pgw_wallet").equals("1");
            Boolean pgw_credit_card = jsonObject.getString("pgw_credit_card").equals("1");
            String pgw_nb_msg = jsonObject.getString("pgw_nb_msg");
            String pgw_wallet_msg = jsonObject.getString("pgw_wallet_msg");
            String pgw_upi_msg = jsonObject.getString("pgw_upi_msg");
            String pgw_cc_msg = jsonObject.getString("pgw_cc_msg");
            String pgw_dc_msg = jsonObject.getString("pgw_dc_msg");

            Boolean paytm_status = jsonObject.getString("paytm").equals("1");
            String payment_gateway_msg = jsonObject.getString("paytm_message");
            Boolean paytm_nb = jsonObject.getString("paytm_nb").equals("1");
            Boolean paytm_dc = jsonObject.getString("paytm_dc").equals("1");
            Boolean paytm_upi = jsonObject.getString("paytm_upi").equals("1");
            Boolean paytm_wallet = jsonObject.getString("paytm_wallet").equals("1");
            Boolean paytm_cc = jsonObject.getString("paytm_cc").equals("1");
            String pytm_nb_msg = jsonObject.getString("pytm_nb_msg");
            String pytm_cc_msg = jsonObject.getString("pytm_cc_msg");
            String pytm_dc_msg = jsonObject.getString("pytm_dc_msg");
            String pytm_upi_msg = jsonObject.getString("pytm_upi_msg");

            Boolean razorpayGatewayStatus = jsonObject.getString("razor_gateway").equals("1");
            Boolean razorpayNB = jsonObject.getString("razor_nb").equals("1");
            Boolean razorpayCC = jsonObject.getString("razor_cc").equals("1");
            Boolean razorpayDC = jsonObject.getString("razor_dc").equals("1");
            Boolean razorpayUPI = jsonObject.getString("razor_upi").equals("1");
            Boolean razorpayWallet = jsonObject.getString("razor_wallet").equals("1");
            Boolean isVpaEnabled = jsonObject.getString("vpa").equals("1");
            String razorpay_nb_msg = jsonObject.getString("razor_nb_msg");
            String razorpay_cc_msg = jsonObject.getString("razor_cc_msg");
            String razorpay_dc_msg = jsonObject.getString("razor_dc_msg");
            String razorpay_upi_msg = jsonObject.getString("razor_upi_msg");
            String razorpay_wallet_msg = jsonObject.getString("razor_wallet_msg");
            String vpa_msg = jsonObject.getString("vpa_msg");

            Boolean isYesBankEnabled = jsonObject.getString("yes_bank_intent").equals("1");
            String yes_bank_msg = jsonObject.getString("yes_bank_msg");

            // The API ids are stored before the options are built, because the limit lookups below
            // match rows by them.
            paytmApi = jsonObject.getString("paytm_api");
            payuApi = jsonObject.getString("payu_api");
            razorpayApi = jsonObject.getString("razorpay_api");

            // Groups are added in a fixed order (UPI, Netbanking, Credit Card, Debit Card, Wallet,
            // Bank Transfer), and any group with no options is skipped.
            ArrayList<PaymentOptionGroup> groups = new ArrayList<>();

            //UPI
            ArrayList<PaymentOption> upiOptions = new ArrayList<>();
            // These options pass a null api id, so their limits come from the first row with a
            // matching mode, whatever its api_id.
            if(isUpiEnabled) upiOptions.add(new PaymentOption(
                    1, "Open UPI Payment", R.drawable.m2_upi, upi_msg, null, getMinAmount(1, null), getMaxAmount(1, null)
            ));
            if(isUpiAppsEnabled) upiOptions.add(new PaymentOption(
                    2, "UPI App Payment", R.drawable.m2_upi, upi_apps_msg, null, getMinAmount(2, null), getMaxAmount(2, null)
            ));
            if(isIciciEnabled) upiOptions.add(new PaymentOption(
                    3, "UPI 1", R.drawable.m2_upi, icici_msg, null, getMinAmount(3, null), getMaxAmount(3, null)
            ));
           // Several gateway UPI options share mode 9 and differ only by api id. For example,
           // pgw_status and pgw_upi both "1" add "UPI 2", with limits taken from the mode-9 row
           // whose api_id equals payuApi.
           if(pgw_status && pgw_upi) upiOptions.add(new PaymentOption(
                    9, "UPI 2", R.drawable.m2_upi, pgw_upi_msg, payuApi, getMinAmount(9, payuApi), getMaxAmount(9, payuApi)
            ));
            if(paytm_status && paytm_upi) upiOptions.add(new PaymentOption(
                    9, "UPI 3", R.drawable.m2_upi, pytm_upi_msg, paytmApi, getMinAmount(9, paytmApi), getMaxAmount(9, paytmApi)
            ));
            if(razorpayGatewayStatus && razorpayUPI) upiOptions.add(new PaymentOption(
                    9, "UPI 4", R.drawable.m2_upi, razorpay_upi_msg, razorpayApi, getMinAmount(9, razorpayApi), getMaxAmount(9, razorpayApi)
            ));
            // This option has id 14 but looks up its limits with mode 3 and no api id.
            if(isYesBankEnabled) upiOptions.add(new PaymentOption(
                    14, "UPI 5", R.drawable.m2_upi, yes_bank_msg, null, getMinAmount(3, null), getMaxAmount(3, null)
            ));
            // The VPA option needs the razorpay master flag plus its own "vpa" flag and uses mode
            // 12.
            if(razorpayGatewayStatus && isVpaEnabled) upiOptions.add(new PaymentOption(
                    12, "VPA Payment", R.drawable.m2_upi, vpa_msg, razorpayApi, getMinAmount(12, razorpayApi), getMaxAmount(12, razorpayApi)
            ));
            if(isCollectPayEnabled) upiOptions.add(new PaymentOption(
                    5, "Collect Pay Request", R.drawable.m2_upi, getResources().getString(R.string.collect_pay_request_msg), null, getMinAmount(5, null), getMaxAmount(5, null)
            ));
            // The UPI group gets id 9; any id other than 6 routes taps to AddMoneyOptionsHeading.
            if(upiOptions.size() > 0) groups.add(new PaymentOptionGroup(
                    9, "UPI", R.drawable.m2_upi, upiOptions));

            //Netbanking
            ArrayList<PaymentOption> netbankingOptions = new ArrayList<>();
            // Each gateway's netbanking option is mode 7, and its limits are matched by that
            // gateway's api id.
            if(pgw_status && pgw_netbanking) netbankingOptions.add(new PaymentOption(
                    7, "Netbanking 1", R.drawable.m2_netbanking, pgw_nb_msg, payuApi, getMinAmount(7, payuApi), getMaxAmount(7, payuApi)
            ));
            if(paytm_status && paytm_nb) netbankingOptions.add(new PaymentOption(
                    7, "Netbanking 2", R.drawable.m2_netbanking, pytm_nb_msg, paytmApi, getMinAmount(7, paytmApi), getMaxAmount(7, paytmApi)
            ));
            if(razorpayGatewayStatus && razorpayNB) netbankingOptions.add(new PaymentOption(
                    7, "Netbanking 3", R.drawable.m2_netbanking, razorpay_nb_msg, razorpayApi, getMinAmount(7, razorpayApi), getMaxAmount(7, razorpayApi)
            ));
            if(netbankingOptions.size() > 0) groups.add(new PaymentOptionGroup(
                    7, "Netbanking", R.drawable.m2_netbanking, netbankingOptions));

            //Credit Card
            ArrayList<PaymentOption> creditCardOptions = new ArrayList<>();
            // Each credit card option is mode 10, with limits matched per gateway api id.
            if(pgw_status && pgw_credit_card) creditCardOptions.add(new PaymentOption(
                    10, "Credit Card 1", R.drawable.m2_credit_card, pgw_cc_msg, payuApi, getMinAmount(10, payuApi), getMaxAmount(10, payuApi)
            ));
            if(paytm_status && paytm_cc) creditCardOptions.add(new PaymentOption(
                    10, "Credit Card 2", R.drawable.m2_credit_card, pytm_cc_msg, paytmApi, getMinAmount(10, paytmApi), getMaxAmount(10, paytmApi)
            ));
            if(razorpayGatewayStatus && razorpayCC) creditCardOptions.add(new PaymentOption(
                    10, "Credit Card 3", R.drawable.m2_credit_card, razorpay_cc_msg, razorpayApi, getMinAmount(10, razorpayApi), getMaxAmount(10, razorpayApi)
            ));
            if(creditCardOptions.size() > 0) groups.add(new PaymentOptionGroup(
                    10, "Credit Card", R.drawable.m2_credit_card, creditCardOptions));

            //Debit Card
            ArrayList<PaymentOption> DebitCardOptions = new ArrayList<>();
            // Each debit card option is mode 11. The first gateway's option is enabled by its
            // pgw_card flag.
            if(pgw_status && pgw_card) DebitCardOptions.add(new PaymentOption(
                    11, "Debit Card 1", R.drawable.m2_debit_card, pgw_dc_msg, payuApi, getMinAmount(11, payuApi), getMaxAmount(11, payuApi)
            ));
            if(paytm_status && paytm_dc) DebitCardOptions.add(new PaymentOption(
                    11, "Debit Card 2", R.drawable.m2_debit_card, pytm_dc_msg, paytmApi, getMinAmount(11, paytmApi), getMaxAmount(11, paytmApi)
            ));
            if(razorpayGatewayStatus && razorpayDC) DebitCardOptions.add(new PaymentOption(
                    11, "Debit Card 3", R.drawable.m2_debit_card, razorpay_dc_msg, razorpayApi, getMinAmount(11, razorpayApi), getMaxAmount(11, razorpayApi)
            ));
            if(DebitCardOptions.size() > 0) groups.add(new PaymentOptionGroup(
                    11, "Debit Card", R.drawable.m2_debit_card, DebitCardOptions));

            //Wallet
            ArrayList<PaymentOption> walletsOptions = new ArrayList<>();
            // Each wallet option is mode 8. The second gateway's option shows payment_gateway_msg
            // as its message.
            if(pgw_status && pgw_wallet) walletsOptions.add(new PaymentOption(
                    8, "Wallet 1", R.drawable.m2_wallet_payment, pgw_wallet_msg, payuApi, getMinAmount(8, payuApi), getMaxAmount(8, payuApi)
            ));
            if(paytm_status && paytm_wallet) walletsOptions.add(new PaymentOption(
                    8, "Wallet 2", R.drawable.m2_wallet_payment, payment_gateway_msg, paytmApi, getMinAmount(8, paytmApi), getMaxAmount(8, paytmApi)
            ));
            if(razorpayGatewayStatus && razorpayWallet) walletsOptions.add(new PaymentOption(
                    8, "Wallet 3", R.drawable.m2_wallet_payment, razorpay_wallet_msg, razorpayApi, getMinAmount(8, razorpayApi), getMaxAmount(8, razorpayApi)
            ));
            if(walletsOptions.size() > 0) groups.add(new PaymentOptionGroup(
                    8, "Wallet", R.drawable.m2_wallet_payment, walletsOptions));

            //Bank Transfer
            ArrayList<PaymentOption> bankTransferOptions = new ArrayList<>();
            // The bank transfer option is added with no flag check, so once the settings parse,
            // this group is always shown.
            bankTransferOptions.add(new PaymentOption(
                    6, "Bank Transfer Request", R.drawable.ic_money_transfer, getResources().getString(R.string.manually_add_fund_request), null, getMinAmount(6, null), getMaxAmount(6, null)
            ));
            if(bankTransferOptions.size() > 0) groups.add(new PaymentOptionGroup(
                    6, "Bank Transfer Request", R.drawable.ic_money_transfer, bankTransferOptions));

            // A new adapter replaces whatever the grid showed before.
            PaymentGroupAdapter paymentOptionAdapter = new PaymentGroupAdapter(AddMoneyOptions.this, groups);
            gridView.setAdapter(paymentOptionAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one cell per group, with its image and title. A fresh view is inflated on every
     * getView call rather than reusing convertView.
     */
    public class PaymentGroupAdapter extends ArrayAdapter<PaymentOptionGroup> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<PaymentOptionGroup> items;

        public PaymentGroupAdapter(Context context, ArrayList<PaymentOptionGroup> groups) {
            super(context, R.layout.add_money_options_heading_view, groups);
            this.context = context;
            this.layoutId = R.layout.add_money_options_heading_view;
            this.items = groups;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = LayoutInflater.from(context).inflate(layoutId, null);
            ImageView imageView = listItem.findViewById(R.id.imageView);
            TextView titleTextView = listItem.findViewById(R.id.tvTitle);
            PaymentOptionGroup item = items.get(position);
            imageView.setImageResource(item.image);
            titleTextView.setText(item.title);

            listItem.setOnClickListener(v -> {
                // The bank transfer group (id 6) skips the option list and opens FundRequest
                // directly. Every other group passes its option list as "ModeList", along with the
                // three API ids.
                if(item.id.compareTo(6) == 0){
                    Intent manuallyAddFund = new Intent(context, FundRequest.class);
                    startActivity(manuallyAddFund);
                }else{
                    Intent intent = new Intent(context, AddMoneyOptionsHeading.class);
                    intent.putExtra("ModeList", item.options);
                    intent.putExtra("paytm_api", paytmApi);
                    intent.putExtra("payu_api", payuApi);
                    intent.putExtra("razorpay_api", razorpayApi);
                    startActivity(intent);
                }
                // This screen is closed after either launch, so pressing back from the next screen
                // does not return here.
                finish();
            });
            return listItem;
        }
    }
}
