/*
 * Runs the electricity bill flow: it loads the provider list and recent transactions, lets the
 * user pick a provider, shapes the form from that provider's parameters, fetches the bill and
 * hands it to a bill screen. Every ApiRequestTask reports back through onResult, and the shared
 * requestType field tells onResult which response it is holding, so each request sets requestType
 * just before it is sent. Choosing a provider, either from SelectProvider or from launch extras,
 * goes through fetchOperatorParams, then setupConsumerFields, and optionally a billing-unit
 * request. onProceedClick validates the form and fetches the bill. Results from the bill and
 * picker screens come back through onActivityResult.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.DefaultCode2;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.paymentmenu.EuronetFinishClickListener;
import app.paymentmenu.EuronetHistoryClickListener;
import app.paymentmenu.ResultCallbackFourth;
import app.paymentmenu.ResultCallbackThird;

/**
 * A single activity serves as both listeners: onList draws recent-transaction rows from a list of
 * maps, and onResult parses the JSON replies of ApiRequestTask according to requestType.
 */
public class ElectricityEuronet extends AppCompatActivity implements ListResultListener, ResponseListener {

    /**
     * Bound in onCreate. operatorIdView holds the selected operator id as text, and several
     * methods read it as the current provider: setupConsumerFields, fetchOperatorParams,
     * onProceedClick and the bill-fetch branch of onResult.
     */
    public TextView operatorIdView, consumerNumberLabel, billingUnitLabel;
    public EditText providerInput, consumerNumberInput, mobileInput;
    public LinearLayout lvBillingUnit, recentRechargeLayout, electricityExtraParametersLayout;
    public AutoCompleteTextView billingUnitInput;
    public Button btnProceed;

    /**
     * Starts at 0, which matches none of the four state constants, so onResult ignores any
     * response that arrives before a request has set this field.
     */
    public Integer requestType = 0;
    /**
     * The response kinds onResult can dispatch on. They are compared through compareTo, so
     * matching goes by numeric value and not by boxed-object identity.
     */
    public final Integer PROVIDER_LIST_STATE = 1;
    public final Integer PARAMS_STATE = 2;
    public final Integer BILLING_UNIT_STATE = 3;
    public final Integer BILL_FETCH_STATE = 4;

    /**
     * Rebuilt from each provider-list response with MSEDCL first. It is passed to SelectProvider
     * and searched by operator id for provider images. ProviderImageLoader replaces entries in
     * place once their bitmaps arrive.
     */
    public ArrayList<ElectricityProvider> providers = new ArrayList<>();

    /**
     * Downloads one provider's icon off the UI thread. On the UI thread it swaps that provider's
     * entry in providers for a new ElectricityProvider carrying the bitmap and the same id, name,
     * image name, parameter and data list.
     */
    public final class ProviderImageLoader extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute, so it carries the provider across the
         * two threads of a single execution.
         */
        public ElectricityProvider provider;

        @Override
        public final Object doInBackground(Object[] objects) {
            // execute is called with a one-element ElectricityProvider array, which the raw
            // varargs parameter receives unchanged. That lets the cast succeed, and element 0 is
            // the provider to load.
            provider = ((ElectricityProvider[]) objects)[0];

            // An empty image name skips the network entirely, and null is returned as the bitmap.
            if (!provider.getImage_name().equals("")) {
                String imageName = ApiUrls.IMAGE_BASE_URL + provider.getImage_name();
                try {
                    // try-with-resources closes the stream once decoding finishes. Any failure
                    // while building the URL, opening the stream or decoding is caught below, so
                    // the task yields null rather than crashing.
                    try (InputStream imageStream = FirebasePerfUrlConnection.openStream(new URL(imageName))) {
                        return BitmapFactory.decodeStream(imageStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            // The result may be null, whether from an empty image name, a failed download or
            // undecodable data. The provider is still rebuilt, with a null image.
            Bitmap operator_image = (Bitmap) o;
            super.onPostExecute(operator_image);

            ElectricityProvider loadedProvider = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(), provider.getImage_name(), operator_image, provider.getElectricity_parameter(), provider.getData_list());
            // The position is looked up by operator id instead of being remembered, because MSEDCL
            // is inserted at index 0 and that shifts the indices of providers already added while
            // their loaders run.
            int index = AppUtils.indexOfProvider(provider.getOperator_id(), providers);
            providers.set(index, loadedProvider);
        }
    }

    @Override
    public final void onList(ArrayList<HashMap<String, String>> list) {
        // Existing rows are cleared first, so repeated deliveries replace the history instead of
        // appending duplicates.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // A divider goes before every row except the first, so n rows produce n-1 dividers.
            // For 3 entries the layout ends with 5 children: row, divider, row, divider, row.
            if (i > 0) {
                View dividerView = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View rowView = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = rowView.findViewById(R.id.ivOperator);
            TextView tvNumber = rowView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = rowView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = rowView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = rowView.findViewById(R.id.tvStatus);

            // Each map is expected to carry recharge_id, operator_id, operator_image, number,
            // amount, date and status. operator_id is read here but not used in the row.
            HashMap<String, String> map = list.get(i);

            String recharge_id = map.get("recharge_id");
            String operator_id = map.get("operator_id");
            String image_name = map.get("operator_image");
            String number = map.get("number");
            String amount = map.get("amount");
            String date = map.get("date");
            String status = map.get("status");

            AppUtils.loadBannerImage(this, ivOperator, image_name);
            tvNumber.setText(number);
            tvRechargeAmount.setText(amount);
            tvRechargeDate.setText(date);

            // The status string is compared against the TransactionStatus names. A value matching
            // none of the five keeps the status view's inflated text and color.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            }
            else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // The row's status and recharge id go to EuronetHistoryClickListener, which handles
            // taps on that row.
            rowView.setOnClickListener(new EuronetHistoryClickListener(this, status, recharge_id));

            ViewUtils.applyClickEffect(rowView);

            recentRechargeLayout.addView(rowView);
        }
    }

    @Override
    public final void onResult(String result, boolean isAvailable) {
        // Responses are processed only when isAvailable is false. Otherwise the method returns
        // without touching the UI.
        if (!isAvailable) {
            if (requestType.compareTo(PROVIDER_LIST_STATE) == 0) {
                // A body of exactly "1" is the package-not-assigned reply. Any other body is
                // parsed as a JSON array of providers, and a parse error is only logged.
                if (result.equals("1")) {
                    AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A new list replaces the previous one, so providers from an earlier
                        // response never survive a reload.
                        providers = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String image_name = object.getString("icon");

                            ElectricityProvider electricityProvider = new ElectricityProvider(operator_id, operator_name, image_name, null, "", new ArrayList<>());

                            // MSEDCL is always moved to the front and every other provider keeps
                            // response order. For example, a response of [A, MSEDCL, B] becomes
                            // [MSEDCL, A, B].
                            if (operator_id.equals(ElectricityProvider.MSEDCL)) {
                                providers.add(0, electricityProvider);
                            } else {
                                providers.add(electricityProvider);
                            }

                            // The loader starts only after the provider is in the list, so the id
                            // lookup in onPostExecute can find it.
                            new ProviderImageLoader().execute(new ElectricityProvider[]{electricityProvider});
                        }

                        Intent intent = getIntent();
                        // Prefilling runs only when the launch intent has Number, Provider and
                        // OperatorID together. It then fetches parameters exactly as a picker
                        // selection would. It happens after providers is rebuilt, so later image
                        // lookups have entries to search.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider")) {
                            if(intent.hasExtra("OperatorID")) {
                                operatorIdView.setText(intent.getStringExtra("OperatorID"));
                                consumerNumberInput.setText(intent.getStringExtra("Number"));
                                providerInput.setText(intent.getStringExtra("Provider"));
                                fetchOperatorParams();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestType.compareTo(PARAMS_STATE) == 0) {
                try {
                    // The parameter reply carries status, message and, on success, the
                    // param_details array. On failure, message is the text shown to the user.
                    JSONObject mainObject = new JSONObject(result);

                    String status = mainObject.getString("status");
                    String param_name = mainObject.getString("message");

                    if (status.equals("1")) {
                        JSONArray jsonArray = mainObject.getJSONArray("param_details");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String paramName = object.getString("paramName");

                            // Parameter positions map to fixed slots. Index 0 renames the
                            // consumer-number label, index 1 reveals and labels the billing-unit
                            // row, and each later index adds an inflated parameter row. With 4
                            // parameters, that gives the label, the billing unit and 2 extra rows.
                            if (i == 0) {
                                consumerNumberLabel.setText(paramName);
                            } else if (i == 1) {
                                lvBillingUnit.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(paramName);
                            } else {
                                View paramView = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.parameter_view, null);
                                TextView textView = paramView.findViewById(R.id.tvTitle);
                                textView.setText(paramName);
                                electricityExtraParametersLayout.addView(paramView);
                            }
                        }

                        // Must run after the loop: setupConsumerFields reads lvBillingUnit's
                        // visibility and billingUnitLabel's text, which were set just above. It
                        // then sets the consumer-number label from the operator id.
                        setupConsumerFields();
                    } else {
                        AppUtils.showToast(ElectricityEuronet.this, param_name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(BILLING_UNIT_STATE) == 0) {
                // Units parsed before a JSON error are kept. The adapter is installed even if
                // parsing failed partway or the array was empty.
                ArrayList<BillingUnit> billingUnits = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("bu");
                        String name = jsonObject.getString("name");
                        billingUnits.add(new BillingUnit(code, name));
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Replaces the empty adapter that setupConsumerFields installed, giving the
                // billing-unit field its suggestions.
                EuronetBillingUnitAdapter euronetBillingUnitAdapter = new EuronetBillingUnitAdapter(ElectricityEuronet.this, ElectricityEuronet.this, billingUnits);
                billingUnitInput.setAdapter(euronetBillingUnitAdapter);
            }
            else if (requestType.compareTo(BILL_FETCH_STATE) == 0) {
                try {
                    // Two nested tries: a body that is not a JSON object, or lacks status or
                    // message, is only logged by the outer catch. Failures after message is known
                    // fall to the inner catch, which also shows message as a toast.
                    JSONObject mainObject = new JSONObject(result);

                    String status = mainObject.getString("status");
                    String message = mainObject.getString("message");

                    try {
                        // Only ResultCodes.SUCCESS opens the bill screen. Every other status is
                        // shown in a confirmation dialog.
                        if(status.equals(ResultCodes.SUCCESS.toString())) {
                            JSONObject object = mainObject.getJSONObject("data");

                            String PaymentRefNo = object.getString("PaymentRefNo");

                            String BillDate = "";
                            String BillNumber = "";
                            String BillPeriod = "";
                            String DueDate = "";
                            String Pay2newRefNo = "";
                            String CustomerName = "";
                            String Amount = "";
                            String BillPaymentToken = "";

                            // data must contain BillDetail, PaymentRefNo, BillPaymentToken,
                            // SubscriptionDetails and Pay2newRefNo, and BillDetail must contain
                            // AdditionalAmount and the named bill fields. Any missing key throws
                            // JSONException into the inner catch, which toasts message.
                            JSONObject billDetailObject = object.getJSONObject("BillDetail");

                            JSONArray additionalAmountJsonArray = billDetailObject.getJSONArray("AdditionalAmount");
                            for (int i = 0; i < additionalAmountJsonArray.length(); i++) {
                                JSONObject additionalAmountObject = additionalAmountJsonArray.getJSONObject(i);

                                String name = additionalAmountObject.getString("name");
                                String value = additionalAmountObject.getString("value");
                            }

                            CustomerName = billDetailObject.getString("CustomerName");
                            Amount = billDetailObject.getString("Amount");
                            DueDate = billDetailObject.getString("DueDate");

                            String custConvFee = billDetailObject.getString("CustConvFee");
                            String custConvDesc = billDetailObject.getString("CustConvDesc");

                            // The billing-unit label is sent only when its row is shown. When
                            // hidden, the literal string "null" goes to the bill screen in its
                            // place.
                            String BillingUnitLabel = "";
                            if(lvBillingUnit.getVisibility() == View.VISIBLE) {
                                BillingUnitLabel = billingUnitLabel.getText().toString().trim();
                            }
                            else {
                                BillingUnitLabel = "null";
                            }

                            BillDate = billDetailObject.getString("BillDate");
                            BillNumber = billDetailObject.getString("BillNumber");
                            BillPeriod = billDetailObject.getString("BillPeriod");
                            BillPaymentToken = object.getString("BillPaymentToken");

                            String SubscriptionDetailsName = "";
                            String SubscriptionDetailsValue = "";
                            JSONArray subscriptionDetailsJsonArray = object.getJSONArray("SubscriptionDetails");
                            for (int i = 0; i < subscriptionDetailsJsonArray.length(); i++) {
                                JSONObject subscriptionDetailsObject = subscriptionDetailsJsonArray.getJSONObject(i);

                                SubscriptionDetailsName = subscriptionDetailsObject.getString("Name");
                                SubscriptionDetailsValue = subscriptionDetailsObject.getString("Value");
                            }

                            Pay2newRefNo = object.getString("Pay2newRefNo");

                            // The bill screen receives the entered form values, the parsed bill
                            // fields and the provider image. It reports back under request code
                            // 4001.
                            Intent intent = new Intent(ElectricityEuronet.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileInput.getText().toString().trim());
                            // The image comes from the providers entry whose id matches the
                            // selected operator, converted to bytes so it fits in the intent.
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getProviderImage(operatorIdView.getText().toString(), providers)));
                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", CustomerName);
                            // An amount that does not parse, including an empty string, becomes
                            // zero rather than aborting the launch.
                            BigDecimal amount;
                            try {
                                amount = new BigDecimal(Amount);
                            }
                            catch (Exception e) {
                                amount = BigDecimal.ZERO;
                            }
                            // The fetched amount is divided by 100 before display. For example,
                            // "125050" becomes 1250.5 and is sent as "1250.5". Division by 100
                            // always terminates, so divide without a scale cannot throw, and
                            // toPlainString keeps exponent notation out of the extra.
                            intent.putExtra("BillAmount", (amount.divide(new BigDecimal(100))).toPlainString());
                            intent.putExtra("DueDate", DueDate);

                            // Built in the same order as the bill-fetch request in onProceedClick:
                            // consumer number, billing unit (empty when its row is hidden), then
                            // each extra parameter row in layout order. Index 1 is therefore
                            // always the billing unit.
                            ArrayList<String> parameters = new ArrayList<>();
                            parameters.add(consumerNumberInput.getText().toString().trim());
                            parameters.add(billingUnitInput.getText().toString().trim());
                            for (int i = 0; i < electricityExtraParametersLayout.getChildCount(); i++) {
                                View paramRowView = electricityExtraParametersLayout.getChildAt(i);
                                EditText txtValue = paramRowView.findViewById(R.id.txtValue);
                                parameters.add(txtValue.getText().toString().trim());
                            }
                            JSONArray jsonArray = new JSONArray(parameters);
                            intent.putExtra("Parameters", jsonArray.toString());

                            // Groups the reference numbers, token and bill fields into one JSON
                            // string extra for the bill screen.
                            JSONObject paymentJsonObject = new JSONObject();

                            paymentJsonObject.put("Pay2newRefNo", Pay2newRefNo);
                            paymentJsonObject.put("PaymentRefNo", PaymentRefNo);
                            paymentJsonObject.put("BillPaymentToken", BillPaymentToken);
                            paymentJsonObject.put("DueDate", DueDate);
                            paymentJsonObject.put("BillDate", BillDate);
                            paymentJsonObject.put("BillNumber", BillNumber);
                            paymentJsonObject.put("BillPeriod", BillPeriod);
                            paymentJsonObject.put("CustomerName", CustomerName);

                            intent.putExtra("Object", paymentJsonObject.toString());
                            intent.putExtra("BillingUnitLabel", BillingUnitLabel);

                            startActivityForResult(intent, 4001);
                        } else {
                            // For a non-success status, the server's message is shown in a
                            // non-cancelable ConfirmDialog with an OK button and a No button.
                            // Their actions belong to ResultCallbackFourth and
                            // ResultCallbackThird.
                            String title = getResources().getString(R.string.electricity_bill);

                            String positiveText = getResources().getString(R.string.ok);
                            ResultCallbackFourth resultCallbackFourth = new ResultCallbackFourth();
                            DialogButton positiveDialogButton = new DialogButton(positiveText, R.drawable.ic_baseline_check_30, resultCallbackFourth);

                            String negativeText = getResources().getString(R.string.no);
                            ResultCallbackThird resultCallbackThird = new ResultCallbackThird();
                            DialogButton negativeDialogButton = new DialogButton(negativeText, R.drawable.ic_baseline_close_24, resultCallbackThird);

                            ConfirmDialog confirmDialog = new ConfirmDialog(this, title, message, false, positiveDialogButton, negativeDialogButton);
                            confirmDialog.show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(ElectricityEuronet.this, message);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Resets the billing-unit field to empty, focusable free text with an empty adapter, so
     * suggestions from a previous operator disappear. It then requests the unit list when needed,
     * decides whether to keep the consumer number, and sets the consumer-number label and hint
     * from the operator id.
     */
    public final void setupConsumerFields() {
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        // An empty adapter, not a null one, is installed, so the field keeps working as an
        // AutoCompleteTextView with nothing to suggest.
        ArrayAdapter<String> nothingAdapter = new ArrayAdapter<>(ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(nothingAdapter);

        if(lvBillingUnit.getVisibility() == View.VISIBLE) {
            // Only a billing-unit label of exactly "BU" after trimming triggers the unit-list
            // request. Any other label leaves the field as plain entry with that label as its
            // hint.
            if(FormFields.trimmedTextEquals(billingUnitLabel, "BU")) {
                lvBillingUnit.setVisibility(View.VISIBLE);
                // Set before sending, so the reply is parsed by the BILLING_UNIT_STATE branch of
                // onResult.
                requestType = BILLING_UNIT_STATE;
                HashMap<String, String> map = new HashMap<>();
                new ApiRequestTask(this, this, ApiUrls.BILLING_UNITS, map, this, true).send();
            }
            billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());
        }

        Intent launchIntent = getIntent();
        // The consumer number is kept only when the activity was launched with Number and the
        // selected operator equals the OperatorID extra. Choosing a different provider clears it.
        // A missing OperatorID extra makes equals(null) false, which also clears it.
        if (!(launchIntent.hasExtra("Number") && FormFields.trimmedText(operatorIdView).equals(launchIntent.getStringExtra("OperatorID")))) {
            consumerNumberInput.setText("");
        }
        String operator_id = FormFields.trimmedText(operatorIdView);

        // Each branch only picks the label text, and several ids share the same label. The
        // consumer-number field's input type and filters stay as they were.
        if (operator_id.equals(ElectricityProvider.AJMER_VIDYUT) ||
                operator_id.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) ||
                operator_id.equals(ElectricityProvider.BIKANER_ELECTRICITY) ||
                operator_id.equals(ElectricityProvider.JAIPUR_VIDYUT) ||
                operator_id.equals(ElectricityProvider.JODHPUR_VIDYUT) ||
                operator_id.equals(ElectricityProvider.KOTA_ELECTRICITY) ||
                operator_id.equals(ElectricityProvider.TP_AJMER)
        ) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operator_id.equals(ElectricityProvider.ASSAM_POWER_NON)
                || operator_id.equals(ElectricityProvider.MEGHALAYA_POWER)
                || operator_id.equals(ElectricityProvider.ASSAM_POWER)
        ) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operator_id.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        }
        else if (operator_id.equals(ElectricityProvider.BRIHAN_MUMBAI) ||
                operator_id.equals(ElectricityProvider.GULBARGA_ELECTRICITY) ||
                operator_id.equals(ElectricityProvider.HUBLI_ELECTRICITY) ||
                operator_id.equals(ElectricityProvider.NOIDA_POWER)
        ) {
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        else if (operator_id.equals(ElectricityProvider.BSES_RAJDHANI) ||
                operator_id.equals(ElectricityProvider.BSES_YAMUNA)
        ) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operator_id.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY)
                || operator_id.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operator_id.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY)
                || operator_id.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operator_id.equals(ElectricityProvider.DAKSHIN_GUJARAT)
                || operator_id.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ)
                || operator_id.equals(ElectricityProvider.PASCHIM_GUJARAT)
                || operator_id.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operator_id.equals(ElectricityProvider.DAKSHIN_HARYANA)
                || operator_id.equals(ElectricityProvider.PUNJAB_STATE_POWER)
                || operator_id.equals(ElectricityProvider.DAMAN_DIU)
        ) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operator_id.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operator_id.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        }
        else if (operator_id.equals(ElectricityProvider.INDIA_POWER_ASANSOL) ||
                operator_id.equals(ElectricityProvider.JHARKHAND_BIJLI)
        ) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operator_id.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operator_id.equals(ElectricityProvider.MSEDCL)
                || operator_id.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT)
                || operator_id.equals(ElectricityProvider.ODISHA_DISCOMS)
                || operator_id.equals(ElectricityProvider.SNDL_NAGPUR)
                || operator_id.equals(ElectricityProvider.TN_ELECTRICITY)
                || operator_id.equals(ElectricityProvider.UP_POWER_RURAL)
                || operator_id.equals(ElectricityProvider.UP_POWER_URBAN)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operator_id.equals(ElectricityProvider.NORTH_BIHAR)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operator_id.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operator_id.equals(ElectricityProvider.SOUTH_BIHAR)
                || operator_id.equals(ElectricityProvider.TATA_POWER_MUMBAI)
                || operator_id.equals(ElectricityProvider.TATA_POWER_DDL)
        ) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operator_id.equals(ElectricityProvider.SOUTHERN_POWER_AP)
                || operator_id.equals(ElectricityProvider.TORRENT_POWER)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operator_id.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operator_id.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operator_id.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        }
        else if (operator_id.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        }
        else {
            // Operators not listed above get plain text input, and an empty filter array removes
            // any input filters the field carried, so any characters and length are accepted.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[]{});
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // The hint mirrors whichever label was just chosen, including the param name if it was set
        // first and never replaced.
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Clears everything the previous operator's parameters produced: it hides the billing-unit
     * row, removes the extra parameter rows and resets the billing-unit field. The PARAMS_STATE
     * reply then rebuilds them from scratch instead of adding to leftovers.
     */
    public final void fetchOperatorParams() {
        lvBillingUnit.setVisibility(View.GONE);
        electricityExtraParametersLayout.removeAllViews();

        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        ArrayAdapter<String> nothingAdapter = new ArrayAdapter<>(ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        billingUnitInput.setAdapter(nothingAdapter);

        HashMap<String, String> map = new HashMap<>();
        // The operator id is added to the request map under operator_id through
        // FormFields.putEncryptedText.
        FormFields.putEncryptedText(operatorIdView, map, "operator_id");
        // Must be set before send, so the parameter reply reaches the PARAMS_STATE branch of
        // onResult.
        requestType = PARAMS_STATE;
        new ApiRequestTask(ElectricityEuronet.this, this, ApiUrls.OPERATOR_PARAMETERS, map, this, true).send();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The picker returns the chosen id and name. Storing them and calling
                    // fetchOperatorParams repeats the same path the launch-extras prefill uses.
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    operatorIdView.setText(operatorID);
                    providerInput.setText(operatorName);

                    fetchOperatorParams();
                }
            }
        }
        else if (requestCode == 4001) {
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");
                    int serviceType;
                    // The bill screen's Response is matched against ResultCodes strings.
                    // REQUEST_SUBMITTED opens a summary dialog, each listed failure code shows its
                    // own toast, and an unmatched code does nothing.
                    if(response.equals(ResultCodes.SERVICE_NOT_ACTIVE.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.service_not_active));
                    } else if(response.equals(ResultCodes.REQUEST_SUBMITTED.toString())) {
                        String message = getResources().getString(R.string.bill_payment_request_submitted);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The dialog cannot be dismissed by back or outside taps, so
                        // EuronetFinishClickListener on btnOk is the only way out.
                        builder.setCancelable(false);
                        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                        TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        Button btnOk = dialogView.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        // The summary is built from the current form and provider list, plus the
                        // Amount extra the bill screen returned, prefixed with the rupee string.
                        ivOperator.setImageBitmap(AppUtils.getProviderImage(operatorIdView.getText().toString(), providers));
                        tvNumber.setText(consumerNumberInput.getText().toString().trim());
                        tvOperatorCircle.setText(providerInput.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                        builder.setView(dialogView);
                        AlertDialog alertDialog = builder.create();
                        // getWindow is called after create, when the window exists. The
                        // transparent background lets the inflated layout supply its own shape.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();
                        btnOk.setOnClickListener(new EuronetFinishClickListener(this, alertDialog));
                        ViewUtils.applyClickEffect(btnOk);
                    } else if(response.equals(ResultCodes.LOW_BALANCE.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.your_balance_is_low));
                    } else if(response.equals(ResultCodes.INVALID_AMOUNT.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if(response.equals(ResultCodes.TRY_LATER.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.try_after_sometime));
                    } else if(response.equals(ResultCodes.CIRCLE_NOT_ACTIVE.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.circle_not_active));
                    } else if(response.equals(ResultCodes.OPERATOR_NOT_ACTIVE.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.operator_not_active));
                    } else if(response.equals(ResultCodes.SYSTEM_ERROR.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if(response.equals(ResultCodes.SYSTEM_DOWN.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.system_down));
                    } else if(response.equals(ResultCodes.SERVICE_DOWN.toString())) {
                        serviceType = DefaultCode2.VALUE;
                        AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.service_down));
                    }
                }
            }
        }
        else if(requestCode == 4002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    AppUtils.showRechargeStatus(response, ElectricityEuronet.this, ElectricityEuronet.this);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electricity_euronet);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdView = findViewById(R.id.txtOperatorID);
        providerInput = findViewById(R.id.txtProvider);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        lvBillingUnit = findViewById(R.id.lvBillingUnit);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        mobileInput = findViewById(R.id.txtCustomerMobileNumber);
        btnProceed = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        electricityExtraParametersLayout = findViewById(R.id.otherParametersLayout);

        lvBillingUnit.setVisibility(View.GONE);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!FormFields.isValidMobile(mobileInput)) {
                    mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileInput.requestFocus();
                }
            }
        });

        Boolean showProgressBar = true;
        HashMap<String, String> map = new HashMap<>();
        // Set before send, so the provider-list reply is parsed by the PROVIDER_LIST_STATE branch
        // of onResult.
        requestType = PROVIDER_LIST_STATE;
        new ApiRequestTask(ElectricityEuronet.this, this, ApiUrls.ELECTRICITY_OPERATORS, map, this, showProgressBar).send();

        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityEuronet.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                // Sends the providers list as it is at tap time. Before the provider-list reply
                // arrives, that list is empty.
                intent.putExtra("OperatorList", providers);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(btnProceed, providerInput);

        HashMap<String, String> map2 = new HashMap<>();
        // service_type is sent as the encrypted string "6". OperatorListTask delivers its results
        // through this activity's listener methods.
        map2.put("service_type", AppUtils.encrypt(String.valueOf(6)));
        new OperatorListTask(this, this, ElectricityEuronet.this, map2, 1).execute();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Validates in a fixed order and stops at the first failing stage: provider, consumer number,
     * billing unit (only when shown), extra parameters, then mobile number. Only when every stage
     * passes does it send the bill-fetch request, which onResult handles as BILL_FETCH_STATE.
     */
    public void onProceedClick(View view) {
        boolean isSuccess = true;

        // Both an empty id and "0" count as no provider selected.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            isSuccess = false;
            AppUtils.showToast(ElectricityEuronet.this, getResources().getString(R.string.please_select_provider));
        } else {
            boolean isConsumerNumberValidated = !FormFields.trimmedTextEquals(consumerNumberInput, "");
            if (!isConsumerNumberValidated) {
                consumerNumberInput.setError(getResources().getString(R.string.consumer_number_validation, FormFields.trimmedText(consumerNumberLabel)));
                consumerNumberInput.requestFocus();
            }

            if (!isConsumerNumberValidated) {
                isSuccess = false;
            } else {
                if (lvBillingUnit.getVisibility() == View.VISIBLE && FormFields.trimmedTextEquals(billingUnitInput, "")) {
                    isSuccess = false;
                    billingUnitInput.setError(getResources().getString(R.string.billing_unit_validation, FormFields.trimmedText(billingUnitLabel)));
                    billingUnitInput.requestFocus();
                }
                else {
                    boolean isChildValidated = true;
                    // Stops at the first empty extra parameter, so only that row gets the error
                    // and focus.
                    for (int i = 0; i < electricityExtraParametersLayout.getChildCount(); i++) {
                        View paramRowView = electricityExtraParametersLayout.getChildAt(i);
                        TextView tvTitle = paramRowView.findViewById(R.id.tvTitle);
                        EditText txtValue = paramRowView.findViewById(R.id.txtValue);
                        if (FormFields.trimmedTextEquals(txtValue, "")) {
                            isChildValidated = false;
                            txtValue.setError(getResources().getString(R.string.billing_unit_validation, FormFields.trimmedText(tvTitle)));
                            txtValue.requestFocus();
                            break;
                        }
                    }

                    if (!isChildValidated) {
                        isSuccess = false;
                    } else {
                        boolean isMobileNumberValidated = false;
                        if (FormFields.trimmedTextEquals(mobileInput, "")) {
                            isMobileNumberValidated = false;
                            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                            mobileInput.requestFocus();
                        } else if (FormFields.trimmedLength(mobileInput) == 10) {
                            if (FormFields.isValidMobile(mobileInput)) {
                                isMobileNumberValidated = true;
                            } else {
                                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileInput.requestFocus();
                            }
                        } else {
                            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            mobileInput.requestFocus();
                        }

                        if (!isMobileNumberValidated) {
                            isSuccess = false;
                        }
                    }
                }
            }
        }

        if(isSuccess) {
            // Set before send, so the reply reaches the BILL_FETCH_STATE branch of onResult.
            requestType = BILL_FETCH_STATE;
            HashMap<String, String> map = new HashMap<>();

            ArrayList<String> parameters = new ArrayList<>();
            // Same order as the Parameters extra built for the bill screen. The billing unit is
            // included even when its row is hidden, keeping it at index 1.
            parameters.add(consumerNumberInput.getText().toString().trim());
            parameters.add(billingUnitInput.getText().toString().trim());
            for (int i = 0; i < electricityExtraParametersLayout.getChildCount(); i++) {
                View paramRowView = electricityExtraParametersLayout.getChildAt(i);
                EditText txtValue = paramRowView.findViewById(R.id.txtValue);
                parameters.add(txtValue.getText().toString().trim());
            }
            JSONArray jsonArray = new JSONArray(parameters);
            // The parameter array is sent as one JSON string, encrypted with AppUtils.encrypt,
            // alongside the encrypted operator id and mobile number.
            map.put("parameteres", AppUtils.encrypt(jsonArray.toString()));

            FormFields.putEncryptedText(operatorIdView, map, "operator_id");
            map.put("customer_mobile", AppUtils.encrypt(mobileInput.getText().toString().trim()));
            new ApiRequestTask(this, this, ApiUrls.FETCH_BILL, map, this, true).send();
        }
    }

    /**
     * One billing unit from the BILLING_UNIT_STATE reply. code comes from the bu field and label
     * from name.
     */
    public final class BillingUnit {
        public final String code;
        public final String label;

        public BillingUnit(String code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public final String toString() {
            return code;
        }
    }
}
