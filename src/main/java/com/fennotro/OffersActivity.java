/*
 * Builds the offers screen from a chain of server requests. The activity passes itself to each
 * ApiRequestTask and handles every reply in onResult, which reads currentMode to tell which reply
 * arrived. onCreate starts with cashback offers. That branch adds its cards and then asks for
 * refer and earn when that service is on, or for promocodes otherwise. The refer branch then asks
 * for promocodes, and the promocode branch ends the chain. All stages fill the same card layout
 * and pick a percent or flat badge by comparing a type string with OptionCodes.FIRST_CODE. A
 * fourth mode passes the reply to showAddMoneyDialog, which lists only the top-up methods the
 * reply switches on.
 */
package com.fennotro;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen keeps no list of offers: each reply is turned straight into views in offersLayout, so
 * its state is those child views plus currentMode.
 */
public class OffersActivity extends AppCompatActivity implements ResponseListener {

    /**
     * Receives the cards of all three stages in the order their replies arrive. Its child count
     * decides, at the end of the promocode stage, whether the empty view is shown.
     */
    public LinearLayout offersLayout;
    /**
     * Made visible only when the promocode stage finishes with no card at all in offersLayout;
     * nothing in this class hides it again.
     */
    public RelativeLayout emptyView;

    // Tells which request the next response belongs to
    public Integer currentMode = 0;
    /**
     * Instance constants for currentMode. onCreate starts at 1; 1 leads to 3 or 2, 3 leads to 2,
     * and 2 sends nothing further; 4 only opens the add-money dialog. A mode must be set before
     * its request is sent, because the reply is matched to whatever currentMode holds when it
     * arrives.
     */
    public final Integer MODE_CASHBACK = 1, MODE_PROMOCODE = 2, MODE_REFER = 3, MODE_PAYMENT_GATEWAY = 4;

    /**
     * Work is done only when flag is false; with flag true the reply is ignored and no next
     * request is sent, so the chain stops at that stage. compareTo compares the Integer values
     * rather than object identity.
     */
    @Override
    public void onResult(String result, boolean flag) {
        if (!flag) {

            // Promocode stage, the last one. It first parses every entry into a map of strings,
            // then builds one card per map. A JSONException partway through parsing keeps the
            // entries read so far and still renders them.
            if (currentMode.compareTo(MODE_PROMOCODE) == 0) {
                ArrayList<HashMap<String, String>> promocodeList = new ArrayList<>();
                try {
                    // An empty array adds no cards and goes straight to the empty-view check
                    // below.
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String promocodeId = jsonObject.getString("promocode_id");
                        String promocode = jsonObject.getString("promocode");
                        String description = jsonObject.getString("description");
                        String minAmount = jsonObject.getString("min_amount");
                        String isForFirstRecharge = jsonObject.getString("is_for_first_recharge");
                        String numberOfTimes = jsonObject.getString("number_of_times");
                        String cashback = jsonObject.getString("cashback");
                        String cashbackType = jsonObject.getString("cashback_type");
                        // Kept as a JSONArray only long enough to be stored as its JSON text; the
                        // rendering loop parses that text again for each card.
                        JSONArray operators = jsonObject.getJSONArray("operators");


                        // A missing key would already have thrown above; text that BigDecimal
                        // cannot parse falls back to zero here instead of dropping the offer.
                        BigDecimal cashback_ = BigDecimal.ZERO;
                        try {
                            cashback_ = new BigDecimal(cashback);
                        } catch (Exception e) {
                            cashback_ = BigDecimal.ZERO;
                        }

                        BigDecimal minAmount_ = BigDecimal.ZERO;
                        try {
                            minAmount_ = new BigDecimal(minAmount);
                        } catch (Exception e) {
                            minAmount_ = BigDecimal.ZERO;
                        }

                        HashMap<String, String> item = new HashMap<>();
                        item.put("promocode_id", promocodeId);
                        item.put("promocode", promocode);
                        item.put("description", description);
                        // stripTrailingZeros then toPlainString turns "100.00" into "100" and
                        // "49.50" into "49.5". toPlainString is needed because the stripped 100 is
                        // held as 1E+2 and would otherwise print in that form.
                        item.put("min_amount", "" + minAmount_.stripTrailingZeros().toPlainString());
                        item.put("is_for_first_recharge", isForFirstRecharge);
                        item.put("number_of_times", numberOfTimes);
                        item.put("cashback", "" + cashback_.stripTrailingZeros().toPlainString());
                        item.put("cashback_type", cashbackType);
                        item.put("operators", operators.toString());

                        promocodeList.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each map becomes one inflated promocode_view card, appended after any cashback
                // and refer cards already in offersLayout.
                for(int m = 0; m < promocodeList.size(); m++) {
                    LayoutInflater inflater = LayoutInflater.from(OffersActivity.this);
                    View view = inflater.inflate(R.layout.promocode_view, null);

                    TextView tvPromocode = (TextView) view.findViewById(R.id.tvPromocode);
                    TextView tvPromocodeDescription = (TextView) view.findViewById(R.id.tvPromocodeDescription);
                    TextView tvTerms = (TextView) view.findViewById(R.id.tvTerms);

                    LinearLayout flatLayout = (LinearLayout) view.findViewById(R.id.flat_layout);
                    TextView tvFlat = (TextView) view.findViewById(R.id.tvFlatAmount);
                    LinearLayout percentLayout = (LinearLayout) view.findViewById(R.id.percent_layout);
                    TextView percentText = (TextView) view.findViewById(R.id.tvPercentDiscount);

                    FlexboxLayout flexBox = (FlexboxLayout) view.findViewById(R.id.flex_box);

                    HashMap<String, String> hashMap = promocodeList.get(m);
                    String promocodeId = hashMap.get("promocode_id");
                    String promocode = hashMap.get("promocode");
                    String description = hashMap.get("description");
                    String minAmount = hashMap.get("min_amount");
                    String isForFirstRecharge = hashMap.get("is_for_first_recharge");
                    String numberOfTimes = hashMap.get("number_of_times");
                    String cashback = hashMap.get("cashback");
                    String cashbackType = hashMap.get("cashback_type");
                    String operatorsList = hashMap.get("operators");

                    tvPromocode.setText(promocode);
                    tvPromocodeDescription.setText(description);

                    // A cashback_type equal to FIRST_CODE's string shows the percent badge; any
                    // other value shows the flat badge. The cashback text was already normalised
                    // while parsing.
                    if (cashbackType.equals(OptionCodes.FIRST_CODE.toString())) {
                        flatLayout.setVisibility(View.GONE);
                        percentLayout.setVisibility(View.VISIBLE);

                        percentText.setText(cashback);

                    }
                    else {
                        flatLayout.setVisibility(View.VISIBLE);
                        percentLayout.setVisibility(View.GONE);

                        tvFlat.setText(cashback);

                    }

                    String terms = "";

                    // The stored min_amount came from BigDecimal.toPlainString, so it parses back;
                    // it is parsed again only to test whether it is above zero.
                    BigDecimal minAmount_ = BigDecimal.ZERO;
                    try {
                        minAmount_ = new BigDecimal(minAmount);
                    } catch (Exception e) {
                        minAmount_ = BigDecimal.ZERO;
                    }

                    String applicable = getResources().getString(R.string.applicable);

                    // compareTo returns 1 only for a minimum above zero, so a zero minimum adds no
                    // minimum clause.
                    if (minAmount_.compareTo(BigDecimal.ZERO) == 1)
                        terms = applicable + " " + getResources().getString(R.string.min_recharge_bill_payment, "" + minAmount);
                    // The clauses join into one sentence. With minimum 500, first-recharge "1" and
                    // number_of_times 2, the result is applicable, the 500 minimum text, and, the
                    // first-recharge text, ". ", then can-be-used 2 times-per-user. Without a
                    // minimum, the first-recharge clause follows the bare applicable word.
                    if (isForFirstRecharge.equals("1")) {

                        if (!terms.equals(""))
                            applicable = terms + " " + getResources().getString(R.string.and);

                        terms = applicable + " " + getResources().getString(R.string.only_for_first_recharge);
                    }
                    // The period separates eligibility from the usage limit and is skipped when no
                    // eligibility clause was built, so terms never begins with ". ".
                    if (!terms.equals(""))
                        terms += ". ";

                    // A non-numeric count falls back to 0, and a count of 0 or less adds no
                    // usage-limit sentence.
                    Integer times = 0;
                    try {
                        times = Integer.parseInt(numberOfTimes);
                    } catch (Exception e){
                        times = 0;
                    }

                    if (times > 0)
                        terms += getResources().getString(R.string.can_be_used) + " " + times + " " +
                                getResources().getString(R.string.times_per_user);


                    // Parses the operator list stored as JSON text and adds one icon view per
                    // operator to this card's flexbox. A bad entry stops the icons after it, but
                    // the card is still added.
                    try {
                        JSONArray jsonArray = new JSONArray(operatorsList);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String icon = jsonObject.getString("icon");

                            LayoutInflater inflater1 = LayoutInflater.from(OffersActivity.this);
                            View iconView = inflater1.inflate(R.layout.operator_icon, null);

                            ImageView imageView = (ImageView) iconView.findViewById(R.id.ivOperator);

                            // Only the icon field is displayed; AppUtils loads it into the
                            // inflated ImageView.
                            AppUtils.loadBannerImage(OffersActivity.this, imageView, icon);

                            flexBox.addView(iconView);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    tvTerms.setText(terms);

                    // Promocode cards get OffersToServicesClickListener, while cashback and refer
                    // cards each get their own listener class.
                    view.setOnClickListener(new OffersToServicesClickListener(OffersActivity.this));

                    offersLayout.addView(view);
                }
                // The count covers cards from every stage, so the empty view appears only when the
                // cashback, refer and promocode stages together produced no card.
                if (offersLayout.getChildCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (currentMode.compareTo(MODE_CASHBACK) == 0) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String minAmount = jsonObject.getString("min_amount");
                        String cashback = jsonObject.getString("cashback_amount");
                        String cashbackType = jsonObject.getString("cashback_type");
                        String fromDate = jsonObject.getString("from_date");
                        String toDate = jsonObject.getString("to_date");
                        String message = jsonObject.getString("message");

                        LayoutInflater inflater = LayoutInflater.from(OffersActivity.this);
                        View view = inflater.inflate(R.layout.promocode_view, null);

                        TextView tvPromocode = (TextView) view.findViewById(R.id.tvPromocode);
                        TextView tvPromocodeDescription = (TextView) view.findViewById(R.id.tvPromocodeDescription);
                        TextView tvTerms = (TextView) view.findViewById(R.id.tvTerms);

                        LinearLayout flatLayout = (LinearLayout) view.findViewById(R.id.flat_layout);
                        TextView tvFlat = (TextView) view.findViewById(R.id.tvFlatAmount);

                        LinearLayout percentLayout = (LinearLayout) view.findViewById(R.id.percent_layout);
                        TextView percentText = (TextView) view.findViewById(R.id.tvPercentDiscount);

                        BigDecimal cashback_ = BigDecimal.ZERO;
                        try {
                            cashback_ = new BigDecimal(cashback);
                        } catch (Exception e) {
                            cashback_ = BigDecimal.ZERO;
                        }

                        BigDecimal minAmount_ = BigDecimal.ZERO;
                        try {
                            minAmount_ = new BigDecimal(minAmount);
                        } catch (Exception e) {
                            minAmount_ = BigDecimal.ZERO;
                        }

                        // For min_amount "500.00" the title reads Add minimum ₹ 500 in wallet.
                        tvPromocode.setText("Add minimum ₹ " + minAmount_.stripTrailingZeros().toPlainString() + " in wallet");
                        tvPromocodeDescription.setText(message);

                        if (cashbackType.equals(OptionCodes.FIRST_CODE.toString())) {
                            flatLayout.setVisibility(View.GONE);
                            percentLayout.setVisibility(View.VISIBLE);

                            percentText.setText(cashback_.stripTrailingZeros().toPlainString());
                        }
                        else {
                            flatLayout.setVisibility(View.VISIBLE);
                            percentLayout.setVisibility(View.GONE);

                            tvFlat.setText(cashback_.stripTrailingZeros().toPlainString());
                        }

                        String strFromDate = "";
                        try {
                            // Converts the yyyy-MM-dd server date into day, short month name and
                            // year, with the month name in the device's default locale. If parsing
                            // fails the string stays empty and the terms line shows a gap in its
                            // place.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
                            Date date = simpleDateFormat.parse(fromDate);
                            strFromDate = targetFormat.format(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Same conversion for the end date, in its own try so a bad end date does
                        // not blank a good start date.
                        String strToDate = "";
                        try {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
                            Date date = simpleDateFormat.parse(toDate);
                            strToDate = targetFormat.format(date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tvTerms.setText("Valid between " + strFromDate + " and "+ strToDate);

                        // Cashback cards use OffersRequestClickListener, unlike promocode and
                        // refer cards.
                        view.setOnClickListener(new OffersRequestClickListener(OffersActivity.this));

                        offersLayout.addView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Next request: refer & earn when that service is on, else promocodes
                if (ServiceStatus.getServiceStatus("Refer & Earn", HomeActivity.serviceStatuses)) {

                    // The refer reply goes to the MODE_REFER branch, which then moves on to
                    // promocodes by itself.
                    currentMode = MODE_REFER;

                    String url = ApiUrls.REFER_AND_EARN_URL;
                    HashMap<String, String> params = new HashMap<>();
                    new ApiRequestTask(this, this, url, params, this, true).send();
                }
                else {

                    // Skips refer and goes straight to the final promocode stage.
                    currentMode = MODE_PROMOCODE;

                    String url = ApiUrls.PROMOCODES_URL;
                    HashMap<String, String> params = new HashMap<>();
                    new ApiRequestTask(OffersActivity.this, this, url, params, this, true).send();
                }
            } else if (currentMode.compareTo(MODE_REFER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject conditions = jsonObject.getJSONObject("conditions");

                    String maxRefer = conditions.getString("max_refer");
                    String minAmount = conditions.getString("minimum_amount");
                    String cashback = conditions.getString("cashback_amount");
                    // Defaults to SECOND_CODE's string, so a reply without is_flat_percent shows
                    // the flat badge.
                    String is_percent = OptionCodes.SECOND_CODE.toString();

                    if (conditions.has("is_flat_percent"))
                        is_percent = conditions.getString("is_flat_percent");

                    BigDecimal cashback_ = BigDecimal.ZERO;
                    try {
                        cashback_ = new BigDecimal(cashback);
                    } catch (Exception e) {
                        cashback_ = BigDecimal.ZERO;
                    }

                    // Stripped once here, so each later toPlainString prints 50 rather than 50.00.
                    cashback_ = cashback_.stripTrailingZeros();

                    BigDecimal minAmount_ = BigDecimal.ZERO;
                    try {
                        minAmount_ = new BigDecimal(minAmount);
                    } catch (Exception e) {
                        minAmount_ = BigDecimal.ZERO;
                    }

                    minAmount_ = minAmount_.stripTrailingZeros();

                    // A non-numeric max_refer falls back to 0, and the card then reads Valid upto
                    // 0 referrals.
                    Integer maxRefer_ = 0;
                    try {
                        maxRefer_ = Integer.parseInt(maxRefer);
                    } catch (Exception e) {
                        maxRefer_ = 0;
                    }

                    LayoutInflater inflater = LayoutInflater.from(OffersActivity.this);
                    View view = inflater.inflate(R.layout.promocode_view, null);

                    TextView tvPromocode = (TextView) view.findViewById(R.id.tvPromocode);
                    TextView tvPromocodeDescription = (TextView) view.findViewById(R.id.tvPromocodeDescription);
                    TextView tvTerms = (TextView) view.findViewById(R.id.tvTerms);

                    LinearLayout flatLayout = (LinearLayout) view.findViewById(R.id.flat_layout);
                    TextView tvFlat = (TextView) view.findViewById(R.id.tvFlatAmount);

                    LinearLayout percentLayout = (LinearLayout) view.findViewById(R.id.percent_layout);
                    TextView percentText = (TextView) view.findViewById(R.id.tvPercentDiscount);

                    tvPromocode.setText(R.string.refer_and_earn);
                    // The minimum deposit text uses the already stripped value, so "1000.00"
                    // prints as 1000.
                    tvPromocodeDescription.setText("Get cashback on your friend's minimum deposit of ₹ " + minAmount_.toPlainString());

                    if (is_percent.equals(OptionCodes.FIRST_CODE.toString())) {
                        flatLayout.setVisibility(View.GONE);
                        percentLayout.setVisibility(View.VISIBLE);

                        percentText.setText(cashback_.toPlainString());
                    }
                    else {
                        flatLayout.setVisibility(View.VISIBLE);
                        percentLayout.setVisibility(View.GONE);

                        tvFlat.setText(cashback_.toPlainString());
                    }


                    tvTerms.setText("Valid upto " + maxRefer_ + " referrals.");

                    view.setOnClickListener(new OffersReferClickListener(OffersActivity.this));

                    offersLayout.addView(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Moves on to the promocode stage whether or not the refer card was built.
                currentMode = MODE_PROMOCODE;

                String url1 = ApiUrls.PROMOCODES_URL;
                HashMap<String, String> params1 = new HashMap<>();
                new ApiRequestTask(OffersActivity.this, this, url1, params1, this, true).send();
            } else if (currentMode.compareTo(MODE_PAYMENT_GATEWAY) == 0) {
                // Passes the raw reply to the dialog builder; no card is added and no further
                // request is sent.
                showAddMoneyDialog(result);
            }
        }
    }

    /**
     * Reads on/off switches and messages from one JSON object, shows the matching option rows of
     * add_money_dialog_1, and makes each row dismiss the dialog and open its screen. A
     * JSONException, such as a missing required key, is caught at the end; if it happens before
     * show(), no dialog appears.
     */
    public final void showAddMoneyDialog(String result) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            JSONObject jsonObject = new JSONObject(result);

            // Each switch is on only when its value is exactly the string "1"; any other value
            // turns it off.
            Boolean isUPI = jsonObject.getString("upi").equals("1");
            Boolean isUPI_Apps = jsonObject.getString("upi_apps").equals("1");
            String upiMsg = jsonObject.getString("upi_msg");
            String upiAppsMsg = jsonObject.getString("upi_app_msg");

            Boolean isPayGateway = jsonObject.getString("pgw_status").equals("1");
            Boolean isNetBanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean isPgUpi = jsonObject.getString("pgw_upi").equals("1");
            // Where two key names are tried, the first is used when present and the second
            // otherwise; if neither exists, getString throws and the dialog is not shown.
            Boolean isDebitCard = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean isCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean isWallet = jsonObject.getString("pgw_wallet").equals("1");
            String pgMessage = jsonObject.getString("pgw_msg");
            String creditCardMessage = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            // The debit card text falls back to the general pgw_msg instead of a second key, so
            // this line adds no new required key.
            String debitCardMessage = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgMessage;
            String netBankingMessage = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String upiMessage = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String walletMessage = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");

            // These keys are optional: when missing, the VPA row is off and its message and VPA
            // string are empty.
            Boolean isCashfreeVPA = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String vpaMessage = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upiLayout = (RoundRectView)  view.findViewById(R.id.upi_layout);
            RoundRectView bankLayout = (RoundRectView)  view.findViewById(R.id.bank_layout);
            RoundRectView upiAppsLayout = (RoundRectView)  view.findViewById(R.id.upi_apps_layout);
            RoundRectView iciciLayout = (RoundRectView)  view.findViewById(R.id.icici_layout);
            RoundRectView collectPayLayout = (RoundRectView)  view.findViewById(R.id.collect_pay_request_layout);

            RoundRectView pgUPILayout = (RoundRectView)  view.findViewById(R.id.pg_upi_layout);
            RoundRectView pgCCLayout = (RoundRectView)  view.findViewById(R.id.pg_cc_layout);
            RoundRectView pgDCLayout = (RoundRectView)  view.findViewById(R.id.pg_dc_layout);
            RoundRectView pgNBLayout = (RoundRectView)  view.findViewById(R.id.pg_nb_layout);
            RoundRectView pgWalletLayout = (RoundRectView)  view.findViewById(R.id.pg_wallet_layout);

            RoundRectView vpaLayout = (RoundRectView)  view.findViewById(R.id.vpa_layout);

            TextView tvUPIMsg = (TextView) view.findViewById(R.id.tvUPIMsg);
            TextView tvUPIAppsMsg = (TextView) view.findViewById(R.id.tvUPIAppMsg);
            TextView tvICICIMsg = (TextView) view.findViewById(R.id.tvICICIMsg);

            TextView tvPGUPIMsg = (TextView) view.findViewById(R.id.tvPGUPIMsg);
            TextView tvPGCCMsg = (TextView) view.findViewById(R.id.tvPGCCMsg);
            TextView tvPGDCMsg = (TextView) view.findViewById(R.id.tvPGDCMsg);
            TextView tvPGNBMsg = (TextView) view.findViewById(R.id.tvPGNBMsg);
            TextView tvPGWalletMsg = (TextView) view.findViewById(R.id.tvPGWalletMsg);

            TextView tvVPAMsg = (TextView) view.findViewById(R.id.tvVPAMsg);
            tvUPIMsg.setText(upiMsg);
            tvUPIAppsMsg.setText(upiAppsMsg);
            // The ICICI row gets an empty message and, like the collect-pay row, is hidden below
            // whatever the reply says.
            tvICICIMsg.setText("");

            tvPGUPIMsg.setText(upiMessage);
            tvPGCCMsg.setText(creditCardMessage);
            tvPGDCMsg.setText(debitCardMessage);
            tvPGNBMsg.setText(netBankingMessage);
            tvPGWalletMsg.setText(walletMessage);

            tvVPAMsg.setText(vpaMessage);

            if (isUPI)
                upiLayout.setVisibility(View.VISIBLE);
            else
                upiLayout.setVisibility(View.GONE);

            if (isUPI_Apps)
                upiAppsLayout.setVisibility(View.VISIBLE);
            else
                upiAppsLayout.setVisibility(View.GONE);

            iciciLayout.setVisibility(View.GONE);
            collectPayLayout.setVisibility(View.GONE);

            // pgw_status gates all five gateway rows: when it is not "1" they are hidden whatever
            // their own switches say.
            if (isPayGateway) {
                if (isPgUpi)
                    pgUPILayout.setVisibility(View.VISIBLE);
                else
                    pgUPILayout.setVisibility(View.GONE);

                if (isCreditCard && isCreditCard)
                    pgCCLayout.setVisibility(View.VISIBLE);
                else
                    pgCCLayout.setVisibility(View.GONE);

                if (isDebitCard)
                    pgDCLayout.setVisibility(View.VISIBLE);
                else
                    pgDCLayout.setVisibility(View.GONE);

                if (isNetBanking)
                    pgNBLayout.setVisibility(View.VISIBLE);
                else
                    pgNBLayout.setVisibility(View.GONE);

                if (isWallet)
                    pgWalletLayout.setVisibility(View.VISIBLE);
                else
                    pgWalletLayout.setVisibility(View.GONE);
            }
            else {
                pgUPILayout.setVisibility(View.GONE);
                pgCCLayout.setVisibility(View.GONE);
                pgDCLayout.setVisibility(View.GONE);
                pgNBLayout.setVisibility(View.GONE);
                pgWalletLayout.setVisibility(View.GONE);
            }

            // The VPA row depends only on its own switch, not on pgw_status.
            if (isCashfreeVPA)
                vpaLayout.setVisibility(View.VISIBLE);
            else
                vpaLayout.setVisibility(View.GONE);

            builder.setView(view);
            AlertDialog dialog = builder.create();
            // Clears the window background so only the inflated layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Listeners are attached after show(). Each one captures dialog, dismisses it, then
            // starts the chosen screen from this activity.
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoney.class);
                    startActivity(intent);
                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, FundRequest.class);
                    startActivity(intent);
                }
            });

            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });

            iciciLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });

            collectPayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });

            // All five gateway rows open AddMoneyCashfree; the only difference between them is the
            // single boolean extra each one sets.
            pgUPILayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });

            pgCCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWalletLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                    Intent intent = new Intent(OffersActivity.this, AddMoneyCashfreeVPA.class);
                    // Passes the vpa read from the reply, which is empty when that key was
                    // missing.
                    intent.putExtra("vpa", vpa);
                    startActivity(intent);
                }
            });

            // Receives every option row, including rows hidden above.
            ViewUtils.setUpClickableViews(upiLayout, bankLayout,  upiAppsLayout, iciciLayout, collectPayLayout, pgUPILayout, pgCCLayout,
                    pgDCLayout, pgNBLayout, pgWalletLayout, vpaLayout);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the action bar with an up arrow and finds the container views, then starts the
     * request chain with the wallet-offers request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);

        getSupportActionBar().setTitle(R.string.offers);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        offersLayout = findViewById(R.id.offerLayout);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);

        // Must come before send(). Otherwise the reply would be read under the initial value 0,
        // which matches no branch, and the chain would stop with no cards.
        currentMode = MODE_CASHBACK;

        String url = ApiUrls.WALLET_OFFERS_URL;
        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(this, this, url, params, this, true).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
