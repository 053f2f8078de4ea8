/*
 * Runs an electricity bill-fetch screen. onCreate requests the provider list and the
 * recent-recharge list. Picking a provider, either by hand through SelectProvider or from intent
 * extras, loads that provider's input parameters. The parameter response builds the form and may
 * in turn request billing units. onProceedClick validates the form and requests the bill, and a
 * successful bill opens ElectricityBill, whose outcome comes back through onActivityResult. Every
 * ApiRequestTask response arrives at the one onResult method, which chooses its parsing from the
 * shared currentMode field; each request therefore sets currentMode just before it is sent.
 */
package com.fennotro.recharge;

import android.app.Activity;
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ViewUtils;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.paymentmenu.ElectricityAllFinishClickListener;
import app.paymentmenu.ElectricityAllHistoryClickListener;
import app.paymentmenu.ResultCallbackFirst;
import app.paymentmenu.ResultCallbackSecond;

/**
 * Passes itself as the listener to each ApiRequestTask and to OperatorListTask: onResult parses
 * API responses and onList fills the recent-recharge rows.
 */
public class ElectricityAllERecharge extends AppCompatActivity implements ListResultListener, ResponseListener {

    // Tells which request the next onResult response belongs to
    public Integer currentMode = 0;
    /**
     * The mode values are compared with compareTo, so a match depends on the numeric value and not
     * on Integer identity.
     */
    public final Integer modeFetchProviders = 1;
    public final Integer modeFetchParameters = 2;
    public final Integer modeFetchBillingUnits = 3;
    public final Integer modeFetchBill = 4;

    /**
     * operatorIdText holds the selected provider's operator id as text. Every request's
     * operator_id and every provider-image lookup read it from here.
     */
    public TextView operatorIdText, consumerNumberLabel, billingUnitLabel;
    public EditText providerInput, consumerNumberInput, mobileNumberInput;
    public LinearLayout billingUnitLayout, recentRechargeLayout;
    public AutoCompleteTextView billingUnitInput;
    /**
     * Filled by the provider-list response, with MSEDCL moved to index 0. Entries are later
     * replaced one by one as ProviderImageLoader attaches bitmaps.
     */
    public ArrayList<ElectricityProvider> providers = new ArrayList<>();
    public LinearLayout otherParametersLayout;
    public Button proceedButton;
    /**
     * A one-shot copy of the intent's Number extra. It is kept because
     * updateConsumerFieldForProvider clears the consumer field after the parameters load, and it
     * is written back once at that point.
     */
    private String prefillNumber = null;

    @Override
    public void onResult(String result, boolean flag) {
        if(!flag){
            if(currentMode.compareTo(modeFetchProviders) == 0){
                // "1" means no package is assigned to this account
                if(!result.equals("1")){
                    try {
                        // A fresh list replaces the old one, so a repeated provider fetch does not
                        // append duplicates.
                        providers = new ArrayList<>();
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            // Each provider starts with no bitmap; its icon is downloaded
                            // separately below and swapped in later.
                            Bitmap image = null;
                            String electricity_parameter = "";
                            ElectricityProvider provider = new ElectricityProvider(operator_id, operator_name, image_name, image, electricity_parameter, new ArrayList<>());

                            // MSEDCL goes to the front whatever its position in the response. For
                            // example, a response ordered A, MSEDCL, B gives the list MSEDCL, A,
                            // B, and every later entry's index shifts.
                            if(operator_id.equals(ElectricityProvider.MSEDCL)){
                                providers.add(0, provider);
                            }else{
                                providers.add(provider);
                            }

                            // One background download runs per provider. Because insertion at
                            // index 0 shifts positions, the loader finds its entry again by
                            // operator id rather than by index.
                            new ProviderImageLoader().execute(new ElectricityProvider[]{provider});
                        }

                        // Prefill happens only after the providers list exists, and only when all
                        // three extras are present; if any one is missing, the form stays empty.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider") && intent.hasExtra("OperatorID")) {
                            operatorIdText.setText(intent.getStringExtra("OperatorID"));
                            consumerNumberInput.setText(intent.getStringExtra("Number"));
                            // Saved separately because the parameters response clears the consumer
                            // field before this value is restored.
                            prefillNumber = intent.getStringExtra("Number");
                            providerInput.setText(intent.getStringExtra("Provider"));
                            loadOperatorParameters();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // The whole response "1" is treated as a status code rather than as JSON, so
                    // no parsing is attempted.
                    AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
            }else if(currentMode.compareTo(modeFetchParameters) == 0){
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    if(status.equals("1")){
                        // param_details is an ordered list. Its positions decide which field each
                        // name labels, and onProceedClick sends the values back in the same order.
                        JSONArray param_details = object.getJSONArray("param_details");

                        // Example with three entries: entry 0 relabels the consumer field, entry 1
                        // reveals and labels the billing-unit row, and entry 2 becomes one
                        // inflated parameter row.
                        for (int i = 0; i < param_details.length(); i++) {
                            JSONObject param_detail = param_details.getJSONObject(i);
                            String paramName = param_detail.getString("paramName");
                            if(i == 0){
                                consumerNumberLabel.setText(paramName);
                            }else if(i == 1){
                                billingUnitLayout.setVisibility(View.VISIBLE);
                                billingUnitLabel.setText(paramName);
                            }else{
                                // Each extra parameter row is a parameter_view layout.
                                // onProceedClick later reads its tvTitle label and its txtValue
                                // input.
                                View view = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.parameter_view, null);
                                TextView parameterText = view.findViewById(R.id.tvTitle);
                                parameterText.setText(paramName);
                                otherParametersLayout.addView(view);
                            }
                        }
                        // This runs after the parameter rows are built. For listed providers it
                        // overwrites the index-0 label with a fixed one, and it clears the
                        // consumer number, so a number prefilled from the intent is set again.
                        updateConsumerFieldForProvider();
                        if (prefillNumber != null) {
                            consumerNumberInput.setText(prefillNumber);
                            // Cleared after one use, so a later parameter load for another
                            // provider leaves the consumer field empty.
                            prefillNumber = null;
                        }
                    }else{
                        // The form is left as loadOperatorParameters reset it: billing-unit row
                        // hidden and no extra rows.
                        AppUtils.showToast(ElectricityAllERecharge.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(currentMode.compareTo(modeFetchBillingUnits) == 0){
                // Created outside the try so that units parsed before a failure are still handed
                // to the adapter.
                ArrayList<BillingUnit> billingUnits = new ArrayList<>();

                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String billingUnitCode = jsonObject.getString("bu");
                        String billingUnitName = jsonObject.getString("name");
                        billingUnits.add(new BillingUnit(billingUnitCode, billingUnitName));
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Replaces the empty adapter installed by updateConsumerFieldForProvider, which
                // makes this provider's billing units the suggestions.
                AllERechargeBillingUnitAdapter languageAdapter = new AllERechargeBillingUnitAdapter(ElectricityAllERecharge.this, ElectricityAllERecharge.this, billingUnits);
                billingUnitInput.setAdapter(languageAdapter);
            }else if(currentMode.compareTo(modeFetchBill) == 0){
                try {
                    JSONObject object = new JSONObject(result);
                    // Success is the status equal to resultCode01's string form; any other status
                    // takes the dialog branch.
                    String status = object.getString("status");

                    // A missing key inside data is caught by this inner handler, which shows
                    // failed_to_fetch_bill. An unparsable response or a missing status falls to
                    // the outer catch, which shows nothing.
                    try{
                        if(status.equals(ResultCodes.resultCode01.toString())){
                            JSONObject data = object.getJSONObject("data");
                            String transactionId = data.getString("TransactionId");
                            String dueDate = data.getString("DueDate");
                            String billDate = data.getString("BillDate");
                            String billNumber = data.getString("BillNumber");
                            String billPeriod = data.getString("BillPeriod");
                            String customerName = data.getString("CustomerName");
                            String parameters = data.getString("parameteres");
                            String billAmount = data.getString("BillAmount");

                            Intent intent = new Intent(ElectricityAllERecharge.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdText.getText().toString().trim());
                            intent.putExtra("Provider", providerInput.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", mobileNumberInput.getText().toString().trim());
                            // The bitmap is whatever ProviderImageLoader has stored for this
                            // operator id by now, so the bill screen gets the same image the list
                            // holds.
                            Bitmap image = AppUtils.getProviderImage(operatorIdText.getText().toString(), providers);
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(image));
                            intent.putExtra("ConsumerNumber", consumerNumberInput.getText().toString().trim());
                            // When the billing-unit row is hidden, this is the empty text left by
                            // loadOperatorParameters.
                            intent.putExtra("BillingUnit", billingUnitInput.getText().toString().trim());
                            intent.putExtra("ConsumerName", customerName);
                            intent.putExtra("BillAmount", billAmount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Parameters", parameters);

                            // The bill metadata travels as one JSON string extra. Amount, due date
                            // and parameters also go as separate extras.
                            JSONObject object1 = new JSONObject();
                            object1.put("TransactionId", transactionId);
                            object1.put("DueDate", dueDate);
                            object1.put("BillDate", billDate);
                            object1.put("BillNumber", billNumber);
                            object1.put("BillPeriod", billPeriod);
                            object1.put("CustomerName", customerName);
                            intent.putExtra("Object", object1.toString());
                            // When the billing-unit row is hidden, the receiver gets the
                            // four-letter string "null", not a missing extra.
                            intent.putExtra("BillingUnitLabel", billingUnitLayout.getVisibility() == View.VISIBLE ? billingUnitLabel.getText().toString().trim() : "null");
                            // Request code 4001 routes the bill screen's outcome to the matching
                            // branch of onActivityResult.
                            startActivityForResult(intent, 4001);
                        }else{
                            String message = object.getString("message");
                            String title = getResources().getString(R.string.electricity_bill);
                            String positiveLabel = getResources().getString(R.string.ok);
                            ResultCallbackSecond listener = new ResultCallbackSecond();
                            DialogButton positiveButton = new DialogButton(positiveLabel, R.drawable.ic_baseline_check_30, listener);

                            String negativeLabel = getResources().getString(R.string.no);
                            ResultCallbackFirst listener1 = new ResultCallbackFirst();
                            DialogButton negativeButton = new DialogButton(negativeLabel, R.drawable.ic_baseline_close_24, listener1);

                            // Shows the server's message under the electricity-bill title, with OK
                            // and No buttons that carry their own callback objects.
                            ConfirmDialog dialog = new ConfirmDialog(ElectricityAllERecharge.this, title, message, false, positiveButton, negativeButton);
                            dialog.show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.failed_to_fetch_bill));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called after the parameter rows are built, so it relies on the billing-unit row's visibility
     * as set by that response. It clears the billing-unit input and installs an empty suggestion
     * adapter. It requests billing units only when the second parameter's label is BU. Finally it
     * sets the consumer label from a table of fixed provider ids and copies the final label into
     * the hint.
     */
    public void updateConsumerFieldForProvider() {
        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        // The empty adapter drops the previous provider's suggestions before any new billing units
        // arrive.
        ArrayAdapter<ElectricityProvider> emptyAdapter = new ArrayAdapter<>(ElectricityAllERecharge.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<ElectricityProvider>());
        billingUnitInput.setAdapter(emptyAdapter);

        if(billingUnitLayout.getVisibility() == View.VISIBLE){
            // Billing units are only listed for providers whose second parameter is "BU"
            if(FormFields.trimmedTextEquals(billingUnitLabel, "BU")){
                billingUnitLayout.setVisibility(View.VISIBLE);

                // The mode is switched from parameters to billing units just before the send, so
                // the next response is parsed as a unit list.
                currentMode = modeFetchBillingUnits;
                new ApiRequestTask(this, ElectricityAllERecharge.this, ApiUrls.BILLING_UNITS_URL, new HashMap<String, String>(), ElectricityAllERecharge.this, true).send();
            }
            // The hint keeps the server's label for the second parameter, for example "BU".
            billingUnitInput.setHint(billingUnitLabel.getText().toString().trim());
        }

        // Clearing here means any provider change empties the consumer number, which is why the
        // intent prefill is written back afterwards.
        consumerNumberInput.setText("");
        // The comparison uses the operator id text, not the provider's display name.
        String provider = FormFields.trimmedText(operatorIdText);
        // Each branch groups operator ids that share one label resource. A provider matching none
        // of them falls through to the final else.
        if (provider.equals(ElectricityProvider.AJMER_VIDYUT) || provider.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || provider.equals(ElectricityProvider.BIKANER_ELECTRICITY) || provider.equals(ElectricityProvider.JAIPUR_VIDYUT) || provider.equals(ElectricityProvider.JODHPUR_VIDYUT) || provider.equals(ElectricityProvider.KOTA_ELECTRICITY) || provider.equals(ElectricityProvider.TP_AJMER)) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (provider.equals(ElectricityProvider.ASSAM_POWER_NON) || provider.equals(ElectricityProvider.MEGHALAYA_POWER) || provider.equals(ElectricityProvider.ASSAM_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (provider.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (provider.equals(ElectricityProvider.BRIHAN_MUMBAI) || provider.equals(ElectricityProvider.GULBARGA_ELECTRICITY) || provider.equals(ElectricityProvider.HUBLI_ELECTRICITY) || provider.equals(ElectricityProvider.NOIDA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (provider.equals(ElectricityProvider.BSES_RAJDHANI) || provider.equals(ElectricityProvider.BSES_YAMUNA)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (provider.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || provider.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (provider.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || provider.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (provider.equals(ElectricityProvider.DAKSHIN_GUJARAT) || provider.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || provider.equals(ElectricityProvider.PASCHIM_GUJARAT) || provider.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (provider.equals(ElectricityProvider.DAKSHIN_HARYANA) || provider.equals(ElectricityProvider.PUNJAB_STATE_POWER) || provider.equals(ElectricityProvider.DAMAN_DIU)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (provider.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (provider.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (provider.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || provider.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (provider.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (provider.equals(ElectricityProvider.MSEDCL) || provider.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || provider.equals(ElectricityProvider.ODISHA_DISCOMS) || provider.equals(ElectricityProvider.SNDL_NAGPUR) || provider.equals(ElectricityProvider.TN_ELECTRICITY) || provider.equals(ElectricityProvider.UP_POWER_RURAL) || provider.equals(ElectricityProvider.UP_POWER_URBAN)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (provider.equals(ElectricityProvider.NORTH_BIHAR)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (provider.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (provider.equals(ElectricityProvider.SOUTH_BIHAR) || provider.equals(ElectricityProvider.TATA_POWER_MUMBAI) || provider.equals(ElectricityProvider.TATA_POWER_DDL)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (provider.equals(ElectricityProvider.SOUTHERN_POWER_AP) || provider.equals(ElectricityProvider.TORRENT_POWER)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (provider.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (provider.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (provider.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (provider.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            // Only providers outside the table get plain text input and an empty filter array.
            // Listed providers keep whatever input type and filters the field already has.
            consumerNumberInput.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberInput.setFilters(new InputFilter[] {});
            consumerNumberLabel.setText(R.string.consumer_number);
        }
        // The hint mirrors the label that the branches above chose.
        consumerNumberInput.setHint(consumerNumberLabel.getText().toString().trim());
    }

    /**
     * Resets the form before requesting parameters: it hides the billing-unit row, removes every
     * extra row and clears the billing-unit input. A failed or status-other-than-1 response
     * therefore leaves only the consumer and mobile fields.
     */
    public void loadOperatorParameters() {
        billingUnitLayout.setVisibility(View.GONE);
        otherParametersLayout.removeAllViews();

        billingUnitInput.setText("");
        billingUnitInput.setFocusableInTouchMode(true);
        billingUnitInput.setFocusable(true);
        billingUnitInput.setOnClickListener(null);
        ArrayAdapter<ElectricityProvider> emptyAdapter = new ArrayAdapter<>(ElectricityAllERecharge.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<ElectricityProvider>());
        billingUnitInput.setAdapter(emptyAdapter);

        HashMap<String, String> parameters = new HashMap<>();
        // The only request parameter is the operator id, added under key operator_id through
        // FormFields.putEncryptedText.
        FormFields.putEncryptedText(operatorIdText, parameters, "operator_id");
        // The mode is set before the send so the response builds parameter rows.
        currentMode = modeFetchParameters;
        new ApiRequestTask(this, ElectricityAllERecharge.this, ApiUrls.OPERATOR_PARAMETERS_URL, parameters, ElectricityAllERecharge.this, true).send();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");

            operatorIdText.setText(operator_id);
            providerInput.setText(operator_name);
            // Dropping prefillNumber stops an intent number from being written into the form of a
            // provider the user picked by hand.
            prefillNumber = null;
            loadOperatorParameters();
        } else if (requestCode == 4001 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            // Each known result code maps to one toast, and only resultCode15 opens the submitted
            // dialog. A code outside this list produces no feedback.
            if (response.equals(ResultCodes.resultCode06.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResultCodes.resultCode15.toString())) {
                String msg = getResources().getString(R.string.bill_payment_request_submitted);
                String title = msg;
                AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityAllERecharge.this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(ElectricityAllERecharge.this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView titleView = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator =  dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                titleView.setText(title);
                ivOperator.setImageBitmap(AppUtils.getProviderImage(operatorIdText.getText().toString(), providers));
                tvNumber.setText(consumerNumberInput.getText().toString().trim());
                tvOperatorCircle.setText(providerInput.getText().toString().trim());
                // The amount is shown after the rupee string and a space; for example, an Amount
                // of 500 displays as that string followed by " 500".
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // With a transparent window background, only the inflated dialog_view layout is
                // drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                // The listener is attached after show() and is given the dialog itself along with
                // the activity.
                btnOk.setOnClickListener(new ElectricityAllFinishClickListener(ElectricityAllERecharge.this, alertDialog));
                ViewUtils.applyClickEffect(btnOk);
            }else if (response.equals(ResultCodes.resultCode07.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResultCodes.resultCode08.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResultCodes.resultCode09.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResultCodes.resultCode10.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResultCodes.resultCode11.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResultCodes.resultCode12.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResultCodes.resultCode13.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResultCodes.resultCode14.toString())) {
                AppUtils.showToast(ElectricityAllERecharge.this, getResources().getString(R.string.service_down));
            }

        } else if (requestCode == 4002 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // Only the Response extra is read for this code; showRechargeStatus receives the
            // activity both as a context and as itself.
            AppUtils.showRechargeStatus(response, this, ElectricityAllERecharge.this);
        }
    }

    /**
     * Each instance downloads one provider's icon off the main thread, then replaces that
     * provider's entry in providers with a copy that carries the bitmap.
     */
    public final class ProviderImageLoader extends AsyncTask {
        public ElectricityProvider provider;
        @Override
        public Object doInBackground(Object[] objects) {
            // Kept in a field so onPostExecute knows which provider the bitmap belongs to.
            provider = ((ElectricityProvider[]) objects)[0];
            Bitmap mIcon11 = null;
            // An empty icon name skips the download, and the entry is rebuilt with a null bitmap.
            if(!provider.getImage_name().equals("")){
                String url = ApiUrls.IMAGES_URL + provider.getImage_name();
                // Try-with-resources closes the stream. Any failure to open, read or decode leaves
                // the result null.
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mIcon11;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // A new ElectricityProvider is built with every other field copied from the old one,
            // because the bitmap is supplied only through the constructor.
            ElectricityProvider electProvider = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(), provider.getImage_name(), bitmap, provider.getElectricity_parameter(), provider.getData_list());
            // The lookup is by operator id because positions shift when MSEDCL is inserted at
            // index 0.
            int index = AppUtils.indexOfProvider(provider.getOperator_id(), providers);
            providers.set(index, electProvider);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_all_erecharge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorIdText = findViewById(R.id.txtOperatorID);
        providerInput = findViewById(R.id.txtProvider);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);
        consumerNumberInput = findViewById(R.id.txtConsumerNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        billingUnitInput = findViewById(R.id.txtBillingUnit);
        mobileNumberInput = findViewById(R.id.txtCustomerMobileNumber);
        proceedButton = findViewById(R.id.btnProceed);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);

        // The billing-unit row stays hidden until a parameters response has a second entry.
        billingUnitLayout.setVisibility(View.GONE);
        mobileNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so a partly typed number is flagged at once and focus is
                // pulled back to the field.
                if (!FormFields.isValidMobile(mobileNumberInput)) {
                    mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    mobileNumberInput.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });

        // Mode 1 must be set before this send so onResult parses the response as the provider
        // list.
        currentMode = modeFetchProviders;
        new ApiRequestTask(this, ElectricityAllERecharge.this, ApiUrls.ELECTRICITY_OPERATORS_URL, new HashMap<String, String>(), ElectricityAllERecharge.this, true).send();

        providerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityAllERecharge.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                // The list is sent as a Serializable ArrayList extra, so its elements must be
                // serializable. Entries whose icons have not loaded yet go with a null bitmap.
                intent.putExtra("OperatorList", providers);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, providerInput);
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encrypt(String.valueOf(6)));
        // The recent-recharge rows come back through onList.
        new OperatorListTask(this, this, ElectricityAllERecharge.this, params, 1).execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Performs a back press, then reports the result of the superclass navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks fields in a fixed order: provider, consumer number, billing unit when its row is
     * visible, each extra parameter, then the mobile number. Only the first failing field gets an
     * error and focus, and the bill is requested only when flag is still true at the end.
     */
    public void onProceedClick(View view) {
        Boolean flag = false;
        // An empty or "0" operator id means no provider has been chosen.
        if(FormFields.trimmedTextEquals(operatorIdText, "") || FormFields.trimmedTextEquals(operatorIdText, "0")){
            AppUtils.showToast(this, getResources().getString(R.string.please_select_provider));
        }else{
            flag = true;
            if(FormFields.trimmedTextEquals(consumerNumberInput, "")){
                flag = false;
            }

            if(!flag){
                // The error text is built from the consumer label currently shown, so it names
                // whatever the provider calls that field.
                String msg = getResources().getString(R.string.consumer_number_validation, FormFields.trimmedText(consumerNumberLabel));
                consumerNumberInput.setError(msg);
                consumerNumberInput.requestFocus();
            }

            if(flag){
                flag = true;
                // A hidden billing-unit row is never checked, since the user cannot fill it.
                if(billingUnitLayout.getVisibility() == View.VISIBLE && FormFields.trimmedTextEquals(billingUnitInput, "")){
                    flag = false;
                    String msg = getResources().getString(R.string.billing_unit_validation, FormFields.trimmedText(billingUnitLabel));
                    billingUnitInput.setError(msg);
                    billingUnitInput.requestFocus();
                }else{
                    flag = true;
                    for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                        View view1 = otherParametersLayout.getChildAt(i);
                        TextView parameterLabel = view1.findViewById(R.id.tvTitle);
                        EditText parameterText = view1.findViewById(R.id.txtValue);
                        // The loop stops at the first empty row, so later empty rows get no error
                        // until this one is filled.
                        if(FormFields.trimmedTextEquals(parameterText, "")){
                            flag = false;
                            String msg = getResources().getString(R.string.billing_unit_validation, FormFields.trimmedText(parameterLabel));
                            parameterText.setError(msg);
                            parameterText.requestFocus();
                            break;
                        }
                    }

                    if(!flag){
                        flag = false;
                    }else{
                        flag = true;
                        if(FormFields.trimmedTextEquals(mobileNumberInput, "")){
                            flag = false;
                            String msg = getResources().getString(R.string.please_enter_mobile_number);
                            mobileNumberInput.setError(msg);
                            mobileNumberInput.requestFocus();
                        }else if(FormFields.trimmedLength(mobileNumberInput) != 10 || !FormFields.isValidMobile(mobileNumberInput)){
                            flag = false;
                            String msg = getResources().getString(R.string.please_enter_valid_mobile_number);
                            mobileNumberInput.setError(msg);
                            mobileNumberInput.requestFocus();
                        }
                    }
                }
            }
        }

        if(flag){
            // The mode is set before the request so the response is parsed as a bill.
            currentMode = modeFetchBill;
            HashMap<String, String> details = new HashMap<>();
            // The order matches param_details: consumer number, then billing unit, then extra rows
            // in order. The billing-unit slot is always present and is an empty string when its
            // row is hidden; for example, ["12345", "", "A1"].
            ArrayList<String> data = new ArrayList<>();
            data.add(consumerNumberInput.getText().toString().trim());
            data.add(billingUnitInput.getText().toString().trim());

            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                EditText otherParametersValue = otherParametersLayout.getChildAt(i).findViewById(R.id.txtValue);
                data.add(otherParametersValue.getText().toString().trim());
            }

            JSONArray array = new JSONArray(data);

            // The whole array is turned into JSON text first and then encrypted as a single value.
            details.put("parameteres", AppUtils.encrypt(array.toString()));
            FormFields.putEncryptedText(operatorIdText, details, "operator_id");
            details.put("customer_mobile", AppUtils.encrypt(mobileNumberInput.getText().toString().trim()));
            new ApiRequestTask(this, ElectricityAllERecharge.this, ApiUrls.FETCH_BILL_URL, details, ElectricityAllERecharge.this, true).send();
        }
    }

    @Override
    public void onList(ArrayList<HashMap<String, String>> list) {
        // Old rows are removed, so each call shows only the latest list.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // A divider goes before every row except the first, so n rows get n - 1 dividers.
            if (i > 0) {
                View view = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            View recentRechargeView = LayoutInflater.from(ElectricityAllERecharge.this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> recent_recharge = list.get(i);
            String recharge_id = recent_recharge.get("recharge_id");
            String operative_id = recent_recharge.get("operator_id");
            AppUtils.loadBannerImage(ElectricityAllERecharge.this, ivOperator, recent_recharge.get("operator_image"));
            tvNumber.setText(recent_recharge.get("number"));
            tvRechargeAmount.setText(recent_recharge.get("amount"));
            tvRechargeDate.setText(recent_recharge.get("date"));
            // The status is matched against the TransactionStatus names. An unmatched status
            // leaves tvStatus with its layout's default text and color.
            String status = recent_recharge.get("status");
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
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Each row's listener is given that row's status and recharge id.
            recentRechargeView.setOnClickListener(new ElectricityAllHistoryClickListener(ElectricityAllERecharge.this, status, recharge_id));
            ViewUtils.applyClickEffect(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    /**
     * Holds one billing-unit entry parsed from the "bu" and "name" keys of the billing-unit
     * response.
     */
    public final class BillingUnit{
        public final String billingUnitCode;
        public final String billingUnitName;
        public BillingUnit(String BU, String BUName){
            billingUnitCode = BU;
            billingUnitName = BUName;
        }

        @NonNull
        @Override
        public String toString() {
            // Only the code is returned, so any display or text conversion that relies on toString
            // shows the code and not the name.
            return billingUnitCode;
        }
    }
}
