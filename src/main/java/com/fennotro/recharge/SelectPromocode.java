/*
 * Shows the active promocodes and lets the user pick one that the server accepts for the current
 * amount and operator. onCreate reads the amount, operator and service type from the launching
 * intent and requests all active codes; the activity's onResult turns the JSON reply into string
 * maps and installs a PromocodeAdapter. Tapping a row stores that code in the adapter and asks the
 * server to check it, and the adapter's own onResult returns the chosen code to the caller through
 * setResult and closes the screen. The two network replies therefore reach two different
 * listeners.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.flexbox.FlexboxLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.more_services.BroadbandConfirm;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.recharge.more_services.GiftVouchersConfirm;
import com.fennotro.recharge.more_services.GooglePlayStoreConfirm;
import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.recharge.more_services.MetroConfirm;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.recharge.more_services.WaterConfirm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPromocode extends AppCompatActivity implements ResponseListener {

    /**
     * Gets its adapter only when the list of promocodes arrives; until then the empty view added
     * in onCreate is shown.
     */
    public ListView promocodeListView;

    /**
     * Copied from the launching intent in onCreate; the amount and operator go into each check
     * request and the service type picks the result intent's class.
     */
    public String rechargeAmount, operatorId, serviceType;

    /**
     * Renders one card per promocode and also listens for the reply to the check request that a
     * row click sends.
     */
    public final class PromocodeAdapter extends ArrayAdapter<HashMap<String, String>> implements ResponseListener {
        public final Context context;
        public final int layoutResID;
        public final ArrayList<HashMap<String, String>> items;
        /**
         * Written by a row click and read in onResult, so the code returned to the caller is the
         * one from the most recent click.
         */
        public String promocodeId, promocode, description;

        public PromocodeAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            super(context, R.layout.promocode_view, items);

            this.context = context;
            this.layoutResID = R.layout.promocode_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call instead of reusing convertView, so the
            // FlexboxLayout starts empty and operator icons added below are not piled onto icons
            // from an earlier row.
            convertView = inflater.inflate(layoutResID, null);

            TextView tvPromocode = convertView.findViewById(R.id.tvPromocode);
            TextView tvPromocodeDescription = convertView.findViewById(R.id.tvPromocodeDescription);
            TextView tvTerms = convertView.findViewById(R.id.tvTerms);
            LinearLayout flatLayout = convertView.findViewById(R.id.flat_layout);
            TextView tvFlatAmount = convertView.findViewById(R.id.tvFlatAmount);
            LinearLayout percentLayout = convertView.findViewById(R.id.percent_layout);
            TextView tvPercentDiscount = convertView.findViewById(R.id.tvPercentDiscount);
            FlexboxLayout flexBox = convertView.findViewById(R.id.flex_box);

            // Every value is a string put in by the activity's onResult, with amounts already
            // normalised, for example "100.00" stored as "100".
            HashMap<String, String> hashMap = items.get(position);

            String promocodeId = hashMap.get("promocode_id");
            String promocode = hashMap.get("promocode");
            String description = hashMap.get("description");
            String min_amount = hashMap.get("min_amount");
            String isForFirstRecharge = hashMap.get("is_for_first_recharge");
            String numberOfTimes = hashMap.get("number_of_times");
            String cashback = hashMap.get("cashback");
            String cashbackType = hashMap.get("cashback_type");
            String operators = hashMap.get("operators");

            tvPromocode.setText(promocode);
            tvPromocodeDescription.setText(description);

            // A cashback_type equal to OptionCodes.FIRST_CODE shows the cashback in the percent
            // box; every other type shows it as a flat amount.
            if (cashbackType.equals(OptionCodes.FIRST_CODE.toString())) {
                flatLayout.setVisibility(View.GONE);
                percentLayout.setVisibility(View.VISIBLE);
                tvPercentDiscount.setText(cashback);
            } else {
                flatLayout.setVisibility(View.VISIBLE);
                percentLayout.setVisibility(View.GONE);
                tvFlatAmount.setText(cashback);
            }

            // An unparsable min_amount counts as zero, which drops the minimum clause from the
            // terms text.
            BigDecimal MinimumAmount = BigDecimal.ZERO;
            try {
                MinimumAmount = new BigDecimal(min_amount);
            } catch (Exception e) {
                MinimumAmount = BigDecimal.ZERO;
            }

            // Terms are assembled from string resources; for min_amount "100",
            // is_for_first_recharge "1" and number_of_times "2" the text is applicable,
            // min_recharge_bill_payment with 100, and, only_for_first_recharge, then ". " and
            // can_be_used 2 times_per_user.
            String applicable = getResources().getString(R.string.applicable);
            String termsText = "";
            // compareTo returns 1 only for a positive minimum, so zero and negative amounts add no
            // clause.
            if (MinimumAmount.compareTo(BigDecimal.ZERO) == 1) {
                termsText = applicable + " " + getResources().getString(R.string.min_recharge_bill_payment, min_amount);
            }
            // When there is no minimum clause the first-recharge clause opens with the applicable
            // word itself instead of joining with the and word.
            if (isForFirstRecharge.equals("1")) {
                if (!termsText.equals("")) {
                    termsText += " " + getResources().getString(R.string.and);
                } else {
                    termsText = applicable;
                }
                termsText += " " + getResources().getString(R.string.only_for_first_recharge);
            }
            // The period and space are added only when at least one clause exists, so a code with
            // no limits shows just the usage count or nothing.
            if (!termsText.equals("")) {
                termsText += ". ";
            }

            // A missing or non-numeric number_of_times becomes 0, and the per-user count is shown
            // only for positive values.
            Integer numberOfTimesInt = 0;
            try {
                numberOfTimesInt = Integer.parseInt(numberOfTimes);
            } catch (Exception e) {
                numberOfTimesInt = 0;
            }
            if (numberOfTimesInt > 0) {
                termsText += getResources().getString(R.string.can_be_used) + " " + numberOfTimesInt + " " + getResources().getString(R.string.times_per_user);
            }

            try {

                // The operators value is the JSON array text saved by the activity; each entry
                // adds one operator icon to the flex box.
                JSONArray jsonOperators = new JSONArray(operators);
                for (int i = 0; i < jsonOperators.length(); i++) {

                    JSONObject jsonOperatorObject = jsonOperators.getJSONObject(i);
                    // These values are unused, but a missing key throws JSONException here, which
                    // ends the icon loop for this row while the icons already added stay.
                    jsonOperatorObject.getString("operator_id");
                    jsonOperatorObject.getString("operator_name");
                    String icon = jsonOperatorObject.getString("icon");

                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    View layoutView = layoutInflater.inflate(R.layout.operator_icon, null);

                    ImageView ivOperator = layoutView.findViewById(R.id.ivOperator);

                    AppUtils.loadBannerImage(context, ivOperator, icon);
                    flexBox.addView(layoutView);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tvTerms.setText(termsText);

            // Final copies let the click listener keep this row's values after getView returns.
            final String id = promocodeId;
            final String promocode1 = promocode;
            final String description1 = description;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kept on the adapter because the check reply arrives later in onResult, which
                    // needs these values for the result intent.
                    PromocodeAdapter.this.promocodeId = id;
                    PromocodeAdapter.this.promocode = promocode1;
                    PromocodeAdapter.this.description = description1;

                    // Each value is passed through AppUtils.encrypt before being posted to
                    // CHECK_PROMOCODE.
                    HashMap<String, String> postData = new HashMap<String, String>();
                    postData.put("promocode_id", AppUtils.encrypt(promocodeId));
                    postData.put("amount", AppUtils.encrypt(rechargeAmount));
                    postData.put("operator_id", AppUtils.encrypt(operatorId));

                    // The adapter itself is the listener, so the check reply goes to the adapter's
                    // onResult, not the activity's.
                    new ApiRequestTask(context, SelectPromocode.this, ApiUrls.CHECK_PROMOCODE, postData, PromocodeAdapter.this, true).send();
                }
            });

            ViewUtils.styleView(convertView);
            return convertView;
        }

        @Override
        public void onResult(String response, boolean isError) {
            // Only the two known result codes are acted on; any other reply leaves the screen open
            // with no message.
            if (response.equals(ResultCodes.PROMOCODE_APPLICABLE.toString())) {
                Intent intent = null;
                // serviceType is matched exactly; any other (the generic services send their
                // service id) gets the same result without a target class.
                if (serviceType.equals("Prepaid-Mobile") || serviceType.equals("Postpaid-Mobile")) {
                    intent = new Intent(SelectPromocode.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(SelectPromocode.this, DTHCustomerInfo.class);
                } else if (serviceType.equals("Landline")) {
                    intent = new Intent(SelectPromocode.this, LandlineBillConfirm.class);
                } else if (serviceType.equals("Electricity")) {
                    intent = new Intent(SelectPromocode.this, ElectricityBill.class);
                } else if (serviceType.equals("GAS")) {
                    intent = new Intent(SelectPromocode.this, GasBillConfirm.class);
                }else if (serviceType.equals("Insurance")) {
                    intent = new Intent(SelectPromocode.this, InsuranceConfirm.class);
                }else if (serviceType.equals("FasTag")) {
                    intent = new Intent(SelectPromocode.this, FastagConfirm.class);
                }else if (serviceType.equals("Loan Emi")) {
                    intent = new Intent(SelectPromocode.this, LoanConfirm.class);
                }else if (serviceType.equals("Google Play")) {
                    intent = new Intent(SelectPromocode.this, GooglePlayStoreConfirm.class);
                }else if (serviceType.equals("Water")) {
                    intent = new Intent(SelectPromocode.this, WaterConfirm.class);
                }else if (serviceType.equals("BroadBand")) {
                intent = new Intent(SelectPromocode.this, BroadbandConfirm.class);
            }else if (serviceType.equals("Utilities Payments")) {
                    intent = new Intent(SelectPromocode.this, UtilitiesPaymentsConfirm.class);
            }else if (serviceType.equals("Gift Vouchers")) {
                intent = new Intent(SelectPromocode.this, GiftVouchersConfirm.class);
            }else if (serviceType.equals("Metro")) {
                intent = new Intent(SelectPromocode.this, MetroConfirm.class);
            }

                // An unmatched service type still returns the promocode extras, carried in an
                // intent with no target class.
                if (intent == null) {
                    intent = new Intent();
                }
                if (intent != null) {
                    // setResult only hands this intent back to the activity that started this
                    // screen; the class named above is carried along but nothing is launched from
                    // here.
                    intent.putExtra("promocode_id", promocodeId);
                    intent.putExtra("promocode", promocode);
                    intent.putExtra("description", description);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (response.equals(ResultCodes.PROMOCODE_NOT_APPLICABLE.toString())) {
                String toastMessage = getResources().getString(R.string.this_promocode_is_not_applicable_for_this_transaction);
                AppUtils.showToast(context, toastMessage);
            }
        }
    }

    @Override
    public void onResult(String result, boolean isError) {

        // A fresh list is built for each reply, and the adapter set below replaces any earlier
        // one.
        ArrayList<HashMap<String, String>> data = new ArrayList<>();

        try {

            // Any exception while reading, such as a missing key, ends the loop, but elements
            // parsed before it are still shown; a reply that is not a JSON array leaves the list
            // empty and the empty view visible.
            JSONArray jsonResponseArray = new JSONArray(result);
            for (int i = 0; i < jsonResponseArray.length(); i++) {

                JSONObject jsonObject = jsonResponseArray.getJSONObject(i);
                String promocodeId = jsonObject.getString("promocode_id");
                String promocode = jsonObject.getString("promocode");
                String description = jsonObject.getString("description");
                String min_amount = jsonObject.getString("min_amount");
                String isForFirstRecharge = jsonObject.getString("is_for_first_recharge");
                String numberOfTimes = jsonObject.getString("number_of_times");
                String cashback = jsonObject.getString("cashback");
                String cashbackType = jsonObject.getString("cashback_type");
                // getJSONArray throws if operators is not an array, which ends the parsing at this
                // element.
                JSONArray operators = jsonObject.getJSONArray("operators");

                // Unparsable cashback is stored as "0" rather than dropping the promocode.
                BigDecimal Cashback = BigDecimal.ZERO;
                try {
                    Cashback = new BigDecimal(cashback);
                } catch (Exception e) {
                    Cashback = BigDecimal.ZERO;
                }

                BigDecimal MinimumAmount = BigDecimal.ZERO;
                try {
                    MinimumAmount = new BigDecimal(min_amount);
                } catch (Exception e) {
                    MinimumAmount = BigDecimal.ZERO;
                }

                HashMap<String, String> hashMap = new HashMap<>();

                hashMap.put("promocode_id", promocodeId);
                hashMap.put("promocode", promocode);
                hashMap.put("description", description);
                // stripTrailingZeros with toPlainString turns "100.00" into "100" and "0.50" into
                // "0.5", keeping plain notation where stripTrailingZeros alone would give 1E+2.
                hashMap.put("min_amount", MinimumAmount.stripTrailingZeros().toPlainString());
                hashMap.put("is_for_first_recharge", isForFirstRecharge);
                hashMap.put("number_of_times", numberOfTimes);
                hashMap.put("cashback", Cashback.stripTrailingZeros().toPlainString());
                hashMap.put("cashback_type", cashbackType);
                // Stored as JSON text because the row map only holds strings; getView parses it
                // again.
                hashMap.put("operators", operators.toString());
                data.add(hashMap);

            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        PromocodeAdapter adapter = new PromocodeAdapter(SelectPromocode.this, data);
        promocodeListView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_promocode);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.select_promocode);

        promocodeListView = findViewById(R.id.lvPromocode);

        Intent in = getIntent();
        // All three extras must be present, otherwise all three fields stay null.
        if (in.hasExtra("recharge_amount") && in.hasExtra("operator_id") && in.hasExtra("service_type")) {
            rechargeAmount = in.getStringExtra("recharge_amount");
            operatorId = in.getStringExtra("operator_id");
            serviceType = in.getStringExtra("service_type");
        }

        // The request for active promocodes sends no parameters.
        HashMap<String, String> postData = new HashMap<String, String>();

        // The reply is handled by this activity's onResult, which builds the list.
        new ApiRequestTask(SelectPromocode.this, this, ApiUrls.GET_ALL_ACTIVE_PROMOCODES, postData, this, true).send();

        // The empty view is added on top of the content with the list's own layout params;
        // ListView shows it while it has no adapter or an empty one, so it also covers the wait
        // for the reply.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(emptyView, promocodeListView.getLayoutParams());
        promocodeListView.setEmptyView(emptyView);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Going back closes the screen without calling setResult, so the caller gets no promocode.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
