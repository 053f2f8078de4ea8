/*
 * Runs the electricity bill payment screen. It loads the operator list from the server and lets
 * the user pick a provider through SelectProvider. It then reshapes the form for that operator: a
 * secondary field (subdivision, cycle number, billing unit, account number or city) and the label
 * for the consumer number. After validating the input it fetches the bill and opens
 * ElectricityBill, then turns the result that screen returns into a message or a success dialog.
 * The ApiRequestTask calls all hand their replies to the single onResult method, which tells them
 * apart only by the shared requestMode field, so every send sets requestMode first. Provider icons
 * download in background tasks that swap finished entries into the provider list. The wallet
 * balance comes back through onValue and recent payments through onList.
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
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.RequestHandler;
import app.paymentmenu.DialogDismissFinishListener;
import app.paymentmenu.ElectricityHistoryClickListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ElectricityParameters;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.wallet.AddMoneyOptions;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for three kinds of replies: ApiRequestTask responses (onResult), the recent
 * transaction list (onList) and the wallet balance (onValue).
 */
public class Electricity extends AppCompatActivity implements ResponseListener, ListResultListener, ValueCallback {

    /**
     * Initial request mode. Zero matches none of the branches in onResult, so a reply that arrives
     * in this mode is ignored.
     */
    public static final int DEFAULT_MODE = 0;
    public Integer requestMode = DEFAULT_MODE;
    /**
     * Values stored in requestMode just before a request is sent. onResult compares against them
     * to decide how to parse the reply.
     */
    public final Integer OPERATOR_LIST_REQUEST = 1, BILL_REQUEST = 2, BILLING_UNIT_REQUEST = 3;

    /**
     * Holds the providers parsed from the operator list reply. Both provider pickers receive it,
     * and icon, parameter and data lookups search it by operator id.
     */
    public ArrayList<ElectricityProvider> providers = new ArrayList<>();
    public EditText providerField;
    public EditText consumerNumberField;
    public EditText customerMobileField;
    public LinearLayout billingUnitLayout, recentRechargeLayout;
    public Button proceedButton;
    /**
     * Holds the selected operator id as text. Empty or "0" counts as no provider chosen when
     * Proceed is pressed, and this text is sent as operator_id.
     */
    public TextView operatorIdView;
    /**
     * Holds the selected operator's parameter code as text. "0" means the operator needs no
     * secondary field; operators whose validator2 is the text "null" are stored with "0".
     */
    public TextView electricityParameterView;
    public TextView billingUnitLabel;
    public TextView consumerNumberLabel;
    /**
     * Options for the city dropdown. It is filled from the chosen provider's data list, either by
     * the picker result or by the prefill step in onResult.
     */
    public ArrayList<String> dataList = new ArrayList<>();
    /**
     * One shared field whose meaning depends on the parameter: subdivision, cycle number, billing
     * unit, account number or city. Its text is sent as validator.
     */
    public AutoCompleteTextView billingUnitField;

    // Wallet Balance
    public TextView walletBalanceView;

    @Override
    public void onResume() {
        super.onResume();

        // The view is looked up before the balance request is sent, so onValue has a view to write
        // into when the reply arrives.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        // Get Balance
        RequestHandler requestHandler = new RequestHandler(Electricity.this, this, this, false, 6);
        requestHandler.sendRequest();
    }

    @Override
    public void onValue(String Balance) {
        // Shows the balance text exactly as received, with no formatting.
        walletBalanceView.setText(Balance);
    }

    // Add Money Click
    public void onAddMoneyClick(View view) {
        // Opens the add money options. The balance refreshes in onResume when the user comes back.
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    // AsyncTask to get the provider icon
    public final class ProviderIconLoader extends AsyncTask {

        public ElectricityProvider provider;

        public ProviderIconLoader() {

        }

        @Override
        public Object doInBackground(Object[] objects) {
            // Only the first element is used, and the cast requires an ElectricityProvider array,
            // which is what onResult passes.
            provider = ((ElectricityProvider[]) objects)[0];

            // An empty image name skips the network entirely and returns null, so that provider
            // stays without an image.
            if(!provider.getImage_name().equals("")) {
                InputStream inputStream = null;
                String path = ApiUrls.IMAGE_BASE_URL + provider.getImage_name();

                try {
                    URL url = new URL(path);
                    inputStream = FirebasePerfUrlConnection.openStream(url);
                    // decodeStream yields null when the bytes are not a decodable image. Any
                    // exception during opening or decoding is logged and falls through to return
                    // null.
                    return BitmapFactory.decodeStream(inputStream);
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the stream on both the success and the failure
                    // path. A failure while closing is only logged.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object loadedImage) {
            super.onPostExecute(loadedImage);

            Bitmap image = (Bitmap) loadedImage;
            // Builds a copy of the provider that carries the decoded bitmap; a failed load copies
            // in null. All other fields are taken unchanged from the provider the task was started
            // with.
            ElectricityProvider p = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(), provider.getImage_name(), image, provider.getElectricity_parameter(), provider.getData_list());

            // Finds the slot by operator id rather than by a saved position, so the copy replaces
            // the matching entry of whatever list providers points to when the download finishes.
            providers.set(AppUtils.indexOfProvider(provider.getOperator_id(), providers), p);
            p.getOperator_id().equals(operatorIdView.getText().toString().trim());
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_electricity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is only available after setSupportActionBar, which is why the title
        // and up button are configured here.
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        providerField = findViewById(R.id.txtProvider);
        billingUnitField = findViewById(R.id.txtBillingUnit);
        consumerNumberField = findViewById(R.id.txtConsumerNumber);
        customerMobileField = findViewById(R.id.txtCustomerMobileNumber);
        billingUnitLayout = findViewById(R.id.lvBillingUnit);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        electricityParameterView = findViewById(R.id.tvElectricityParameter);

        billingUnitLabel = findViewById(R.id.tvBillingUnit);
        consumerNumberLabel = findViewById(R.id.tvConsumerNumber);

        // Checks the mobile number after every edit and marks the field with an error at once. An
        // empty field is skipped, so clearing it never shows an error.
        customerMobileField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mobileNumber = FormFields.trimmedText(customerMobileField);
                if (!mobileNumber.equals("")){
                    if (!AppUtils.isValidMobile(mobileNumber)) {
                        customerMobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                        customerMobileField.requestFocus();
                    }
                }
            }
        });

        // The secondary field row starts hidden; updateFormFields shows it once a provider with a
        // parameter is chosen.
        billingUnitLayout.setVisibility(View.GONE);

        Boolean isOperatorListUpdating = true;
        HashMap<String, String> request = new HashMap<>();
        // requestMode must be set before send so that onResult parses the reply as the operator
        // JSON array.
        requestMode = OPERATOR_LIST_REQUEST;
        ApiRequestTask apiRequestTask1 = new ApiRequestTask(Electricity.this, Electricity.this, ApiUrls.ELECTRICITY_OPERATORS, request, this, isOperatorListUpdating);
        apiRequestTask1.send();

        // Opens the provider picker with the current list. Request code 9876 is handled in
        // onActivityResult, which applies the chosen operator.
        providerField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Electricity.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                intent.putExtra("OperatorList", providers);
                startActivityForResult(intent, 9876);
            }
        });

        // Adds the shared click effect to the Proceed button and the provider field.
        ViewUtils.applyClickEffect(proceedButton, providerField);

        HashMap<String, String> request2 = new HashMap<>();
        // Asks for recent transactions of one service type, sent encoded like the other request
        // values. The list is delivered to onList.
        request2.put("service_type", AppUtils.encode(String.valueOf(6)));

        new OperatorListTask(this, this, this, request2, 1).execute();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    // Proceed button click operation
    public void onProceedClick(View view) {
        // Despite its name, isError set to true means every check passed and the bill request is
        // sent. Each failing branch sets it to false.
        Boolean isError = true;

        // Checks run in this order: provider, consumer number, secondary field, mobile number.
        // Only the first failure is reported, so the user fixes one field at a time.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            isError = false;
            AppUtils.showMessage(Electricity.this, getResources().getString(R.string.please_select_provider));
        } else if (FormFields.trimmedTextEquals(consumerNumberField, "")) {
            isError = false;
            consumerNumberField.setError(getResources().getString(R.string.consumer_number_validation, FormFields.trimmedText(consumerNumberLabel)));
            consumerNumberField.requestFocus();
        } else {
            // The secondary field is required only when the parameter is not "0" and the field is
            // empty. For example, parameter "0" with an empty field goes straight to the mobile
            // checks. The error text depends on which parameter is set.
            if (!FormFields.trimmedTextEquals(electricityParameterView, "0") && FormFields.trimmedTextEquals(billingUnitField, "")) {
                isError = false;

                String electricityParameter = FormFields.trimmedText(electricityParameterView);
                if (electricityParameter.equals(ElectricityParameters.SUBDIVISION.toString())) {
                    billingUnitField.setError(getResources().getString(R.string.please_enter_subdivision));
                    billingUnitField.requestFocus();
                } else if (electricityParameter.equals(ElectricityParameters.CYCLE_NUMBER.toString())) {
                    billingUnitField.setError(getResources().getString(R.string.please_enter_cycle_number));
                    billingUnitField.requestFocus();
                } else if (electricityParameter.equals(ElectricityParameters.BILLING_UNIT.toString())) {
                    billingUnitField.setError(getResources().getString(R.string.please_enter_billing_unit));
                    billingUnitField.requestFocus();
                } else if (electricityParameter.equals(ElectricityParameters.ACCOUNT_NUMBER.toString())) {
                    billingUnitField.setError(getResources().getString(R.string.please_enter_account_number));
                    billingUnitField.requestFocus();
                } else if (electricityParameter.equals(ElectricityParameters.CITY.toString())) {
                    // A city is picked from a dropdown and the field cannot take focus, so a
                    // message is shown instead of a field error.
                    AppUtils.showMessage(Electricity.this, getResources().getString(R.string.please_select_city));
                } else if (electricityParameter.equals(ElectricityParameters.NONE.toString())) {
                    isError = true;
                }
            } else if (FormFields.trimmedTextEquals(customerMobileField, "")) {
                isError = false;
                customerMobileField.setError(getResources().getString(R.string.please_enter_mobile_number));
                customerMobileField.requestFocus();
            } else if (FormFields.trimmedLength(customerMobileField) == 10 && FormFields.isValidMobile(customerMobileField)) {
                isError = true;
            } else {
                isError = false;
                customerMobileField.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                customerMobileField.requestFocus();
            }
        }

        if (isError) {
            // Switches requestMode before sending, so the reply is parsed as a bill in onResult.
            requestMode = BILL_REQUEST;
            HashMap<String, String> request = new HashMap<>();
            FormFields.putEncryptedText(operatorIdView, request, "operator_id");
            String webServiceUrl = ApiUrls.ELECTRICITY_BILL_FETCH;
            FormFields.putEncryptedText(consumerNumberField, request, "consumer_number");
            // validator carries the secondary field's text, which is empty when the operator has
            // no secondary field because updateFormFields clears it.
            request.put("validator", AppUtils.encode(billingUnitField.getText().toString().trim()));
            request.put("mobile_number", AppUtils.encode(customerMobileField.getText().toString().trim()));

            Boolean isDataLoader = true;
            ApiRequestTask apiRequestTask = new ApiRequestTask(Electricity.this, Electricity.this, webServiceUrl, request, this, isDataLoader);
            apiRequestTask.send();
        }
    }

    @Override
    public void onResult(String result, boolean isException) {
        // A reply flagged as an exception is dropped with no message, whatever the current mode.
        if (!isException) {
            // Response for the operator list API call
            if (requestMode.compareTo(OPERATOR_LIST_REQUEST) == 0) {
                // The literal reply "1" means no package is assigned to the user; any other reply
                // is treated as a JSON array of operators.
                if (result.equals("1")) {
                    AppUtils.showMessage(Electricity.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so reloading the operators never
                        // produces duplicates.
                        providers = new ArrayList<>();
                        JSONArray arr = new JSONArray(result);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image = jsonObject.getString("icon");
                            String electricity_parameter = jsonObject.getString("validator2");
                            String dataList = jsonObject.getString("data");
                            // The server may send the text "null" for validator2. It is normalized
                            // to "0" so the form treats the operator as having no secondary field.
                            if (electricity_parameter.equals("null") || electricity_parameter.equals(null)) {
                                electricity_parameter = "0";
                            }

                            ArrayList<String> data_list = new ArrayList<>();
                            // Splits the data text on commas into the city list. For example "A,B"
                            // becomes [A, B], and "A," becomes [A] because split drops trailing
                            // empty strings. Text without a comma becomes one entry, and an empty
                            // or "null" value gives an empty list.
                            if (!dataList.equals("") && !dataList.equalsIgnoreCase("null")) {
                                if (dataList.contains(",")) {
                                    String[] cities = dataList.split(",");
                                    for (int j = 0; j < cities.length; j++) {
                                        data_list.add(cities[j]);
                                    }
                                } else {
                                    data_list.add(dataList);
                                }
                            }

                            // The provider is added with a null image; the loader started next
                            // swaps in the bitmap later.
                            ElectricityProvider p = new ElectricityProvider(operator_id, operator_name, image, null, electricity_parameter, data_list);
                            providers.add(p);

                            // Starts one icon download per operator, and each one finishes
                            // independently of the others.
                            new ProviderIconLoader().execute(new ElectricityProvider[]{p});
                        }

                        // Get details sent by the calling activity
                        Intent i = getIntent();
                        // Prefill runs only after the list has been parsed, because the parameter
                        // and data list are looked up in providers. It needs all three extras to
                        // be present.
                        if (i.hasExtra("Number") && i.hasExtra("Provider") && i.hasExtra("OperatorID")) {
                            // Update provider details
                            operatorIdView.setText(i.getStringExtra("OperatorID"));
                            providerField.setText(i.getStringExtra("Provider"));

                            // Update electricity parameter
                            String electricityParameter = "0";
                            String operatorId = operatorIdView.getText().toString().trim();
                            // Keeps "0" when no provider matches the id, which hides the secondary
                            // field.
                            for (int j = 0; j < providers.size(); j++) {
                                ElectricityProvider provider = providers.get(j);
                                if (provider.getOperator_id().equals(operatorId)) {
                                    electricityParameter = provider.getElectricity_parameter();
                                    break;
                                }
                            }
                            electricityParameterView.setText(electricityParameter);

                            // Update datalist
                            operatorId = operatorIdView.getText().toString().trim();
                            ArrayList<String> list = new ArrayList<>();
                            for (int j = 0; j < providers.size(); j++) {
                                ElectricityProvider provider = providers.get(j);
                                if (provider.getOperator_id().equals(operatorId)) {
                                    list = provider.getData_list();
                                    break;
                                }
                            }
                            dataList = list;

                            // updateFormFields clears the consumer number, so the passed-in number
                            // is written only after this call.
                            updateFormFields();

                            // Update consumer number
                            consumerNumberField.setText(i.getStringExtra("Number"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(BILL_REQUEST) == 0) {
                // Checks for the service-provider-down code first; anything else is parsed as a
                // JSON object with a status.
                if (result.equals(ResultCodes.SERVICE_PROVIDER_DOWN.toString())) {
                    AppUtils.showMessage(Electricity.this, getResources().getString(R.string.service_provider_down));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // When the bill was fetched, the server's values are passed on. Otherwise
                        // the bill screen still opens, with the typed values, a blank name, due
                        // date and validator, and amount "0".
                        if (jsonObject.getString("status").equals(ResultCodes.BILL_FETCHED.toString())) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("bill");
                            String consumerNumber = jsonObject1.getString("consumer_number");
                            String billingUnit = jsonObject1.getString("billing_unit");
                            String dueDate = jsonObject1.getString("due_date");
                            String billAmount = jsonObject1.getString("amount");
                            String consumerName = jsonObject1.getString("name");
                            String validator = jsonObject1.getString("validator3");

                            // An empty billing unit from the server falls back to what the user
                            // typed.
                            if (billingUnit.equals("")) {
                                billingUnit = billingUnitField.getText().toString().trim();
                            }

                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerField.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileField.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            // Looks the icon up in providers by the current operator id and passes
                            // it to ElectricityBill as bytes.
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getProviderImage(operatorIdView.getText().toString(), providers)));
                            intent.putExtra("ConsumerNumber", consumerNumber);
                            intent.putExtra("BillingUnit", billingUnit);
                            intent.putExtra("ConsumerName", consumerName);
                            intent.putExtra("BillAmount", billAmount);
                            intent.putExtra("DueDate", dueDate);
                            intent.putExtra("Validator", validator);
                            intent.putExtra("BillDetails", jsonObject1.toString());
                            // Request code 4001 is handled in onActivityResult, which reads the
                            // Response and Amount extras.
                            startActivityForResult(intent, 4001);
                        } else {
                            Intent intent = new Intent(Electricity.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                            intent.putExtra("Provider", providerField.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", customerMobileField.getText().toString().trim());
                            intent.putExtra("ElectricityParameter", electricityParameterView.getText().toString().trim());
                            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getProviderImage(operatorIdView.getText().toString(), providers)));
                            intent.putExtra("ConsumerNumber", consumerNumberField.getText().toString().trim());
                            intent.putExtra("BillingUnit", billingUnitField.getText().toString().trim());
                            intent.putExtra("ConsumerName", "");
                            intent.putExtra("BillAmount", "0");
                            intent.putExtra("DueDate", "");
                            intent.putExtra("Validator", "");
                            startActivityForResult(intent, 4001);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showMessage(Electricity.this, getResources().getString(R.string.try_after_sometime));
                    }
                }
            } else if (requestMode.compareTo(BILLING_UNIT_REQUEST) == 0) {
                // Items parsed before a JSON error are kept; an error or an empty array leaves the
                // list short or empty. In every case the adapter is replaced, so old suggestions
                // never remain.
                ArrayList<BillingUnitItem> items = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String bu = jsonObject.getString("bu");
                        String name = jsonObject.getString("name");
                        items.add(new BillingUnitItem(bu, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ElectricityBillingUnitAdapter adapter = new ElectricityBillingUnitAdapter(Electricity.this, Electricity.this, items);
                billingUnitField.setAdapter(adapter);
            }
        }
    }

    // Billing unit item
    public final class BillingUnitItem {
        /**
         * Pairs a billing unit code with its name. Both come from the bu and name keys of the
         * billing unit reply.
         */
        public final String code, name;

        public BillingUnitItem(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public String toString() {
            // Returns only the code, so wherever the item is turned into text, such as the field
            // filled in after a pick, the code appears and not the name.
            return code;
        }
    }

    /**
     * Rebuilds the form for the current operator. It reads electricityParameterView, dataList and
     * operatorIdView, so callers must set all three first, as onResult and onActivityResult do.
     */
    public void updateFormFields() {
        // Resets the field to a typed input with an empty adapter. This undoes the CITY setup (no
        // focus, click opens the dropdown) and drops the previous operator's suggestions before
        // the new parameter is applied.
        billingUnitField.setText("");
        billingUnitField.setFocusableInTouchMode(true);
        billingUnitField.setFocusable(true);
        billingUnitField.setOnClickListener(null);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(Electricity.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<String>());
        billingUnitField.setAdapter(adapter);

        // Update form fields
        String electricityParameter = FormFields.trimmedText(electricityParameterView);
        if (electricityParameter.equals(ElectricityParameters.SUBDIVISION.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.subdivision);
        } else if (electricityParameter.equals(ElectricityParameters.CYCLE_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.cycle_number);
        } else if (electricityParameter.equals(ElectricityParameters.BILLING_UNIT.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.billing_unit);

            // Besides relabelling the field, the billing unit case fetches the list of units. The
            // reply fills the field's suggestions through the billing unit branch of onResult.
            requestMode = BILLING_UNIT_REQUEST;
            Boolean isServiceProviderLogoUpdating = true;
            HashMap<String, String> request = new HashMap<>();
            ApiRequestTask task = new ApiRequestTask(Electricity.this, Electricity.this, ApiUrls.BILLING_UNITS, request, this, isServiceProviderLogoUpdating);
            task.send();
        } else if (electricityParameter.equals(ElectricityParameters.ACCOUNT_NUMBER.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.account_number);
        } else if (electricityParameter.equals(ElectricityParameters.CITY.toString())) {
            billingUnitLayout.setVisibility(View.VISIBLE);
            billingUnitLabel.setText(R.string.city);
            // The city field takes no typing: it cannot be focused, and a click opens the dropdown
            // built from dataList.
            billingUnitField.setFocusable(false);
            billingUnitField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    billingUnitField.showDropDown();
                }
            });
            ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(Electricity.this, R.layout.list_item, R.id.txt, dataList);
            billingUnitField.setAdapter(cityAdapter);
        } else {
            // Any other parameter, including "0", hides the row.
            billingUnitLayout.setVisibility(View.GONE);
        }

        // The hint copies the label chosen above, so the empty field names what it expects.
        billingUnitField.setHint(billingUnitLabel.getText().toString().trim());

        // Clears the consumer number so a value entered for the previous operator is not sent with
        // the new one.
        consumerNumberField.setText("");

        String operatorId = FormFields.trimmedText(operatorIdView);
        // Picks only the consumer number label from the operator id; every branch otherwise
        // behaves the same. Ids that match none of these get the generic consumer number label.
        if (operatorId.equals(ElectricityProvider.AJMER_VIDYUT) || operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) || operatorId.equals(ElectricityProvider.TP_AJMER)) {
            consumerNumberLabel.setText(R.string.k_number);
        } else if (operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.customer_id_account_id);
        } else if (operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY) || operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorId.equals(ElectricityProvider.NOIDA_POWER)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.BSES_RAJDHANI) || operatorId.equals(ElectricityProvider.BSES_YAMUNA)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorId.equals(ElectricityProvider.CESC)) {
            consumerNumberLabel.setText(R.string.customer_id);
        } else if (operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            consumerNumberLabel.setText(R.string.business_partner_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT) || operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER) || operatorId.equals(ElectricityProvider.DAMAN_DIU)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.DNH_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.MSEDCL) || operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorId.equals(ElectricityProvider.ODISHA_DISCOMS) || operatorId.equals(ElectricityProvider.SNDL_NAGPUR) || operatorId.equals(ElectricityProvider.TN_ELECTRICITY) || operatorId.equals(ElectricityProvider.UP_POWER_RURAL) || operatorId.equals(ElectricityProvider.UP_POWER_URBAN)) {
            consumerNumberLabel.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.NORTH_BIHAR)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTH_BIHAR) || operatorId.equals(ElectricityProvider.TATA_POWER_MUMBAI) || operatorId.equals(ElectricityProvider.TATA_POWER_DDL)) {
            consumerNumberLabel.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTHERN_POWER_AP) || operatorId.equals(ElectricityProvider.TORRENT_POWER)) {
            consumerNumberLabel.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.UTTAR_HARYANA)) {
            consumerNumberLabel.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            consumerNumberLabel.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.WB_ELECTRICITY)) {
            consumerNumberLabel.setText(R.string.consumer_id);
        } else {
            consumerNumberField.setInputType(InputType.TYPE_CLASS_TEXT);
            consumerNumberField.setFilters(new InputFilter[]{});
            consumerNumberLabel.setText(R.string.consumer_number);
        }

        // Every operator ends with plain text input and no length or character filters, and the
        // hint copies the label just chosen.
        consumerNumberField.setInputType(InputType.TYPE_CLASS_TEXT);
        consumerNumberField.setFilters(new InputFilter[]{});
        consumerNumberField.setHint(consumerNumberLabel.getText().toString().trim());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the result of the bill screen. The Response extra holds a result code that
        // selects a message; a code that matches none of the branches shows nothing.
        if (requestCode == 4001 && resultCode == Activity.RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");

            if (response.equals(ResultCodes.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResultCodes.REQUEST_SUBMITTED.toString())) {
                // A submitted request is shown in a dialog that lists the provider icon, the
                // consumer number, the provider name and the amount returned by the bill screen.
                String successMessage = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);
                // The dialog cannot be dismissed by back or an outside tap; the OK button's
                // listener, which gets this activity and the dialog, is the way out.
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(Electricity.this).inflate(R.layout.dialog_view, null);

                TextView titleView = dialogView.findViewById(R.id.tvTitle);
                ImageView operatorImageView = dialogView.findViewById(R.id.ivOperator);
                TextView providerNumberView = dialogView.findViewById(R.id.tvNumber);
                TextView providerDetailsView = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amountView = dialogView.findViewById(R.id.tvAmount);
                Button okButton = dialogView.findViewById(R.id.btnOk);

                titleView.setText(successMessage);
                operatorImageView.setImageBitmap(AppUtils.getProviderImage(operatorIdView.getText().toString(), providers));
                providerNumberView.setText(consumerNumberField.getText().toString().trim());
                providerDetailsView.setText(providerField.getText().toString().trim());
                amountView.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(dialogView);

                AlertDialog alertDialog = builder.create();
                // A transparent window background lets the inflated layout's own background show
                // as the dialog's shape.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                okButton.setOnClickListener(new DialogDismissFinishListener(this, alertDialog));

                ViewUtils.applyClickEffect(okButton);
            } else if (response.equals(ResultCodes.LOW_BALANCE.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResultCodes.INVALID_AMOUNT.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResultCodes.TRY_AFTER_SOMETIME.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResultCodes.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResultCodes.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResultCodes.SYSTEM_ERROR.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResultCodes.SYSTEM_DOWN.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResultCodes.SERVICE_DOWN.toString())) {
                AppUtils.showMessage(Electricity.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == Activity.RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            String electricityParameter = data.getStringExtra("ElectricityParameter");
            dataList = data.getStringArrayListExtra("DataList");

            // Update the selected provider
            operatorIdView.setText(operatorID);
            providerField.setText(operatorName);

            // Update Electricity Parameters
            electricityParameterView.setText(electricityParameter);
            updateFormFields();
        } else if (requestCode == 4002 && resultCode == RESULT_OK && data != null) {
            String message = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(message, Electricity.this, this);
        }
    }

    @Override
    public void onList(ArrayList<HashMap<String, String>> list) {
        // Clear the layout
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                // Insert Divider
                View dividerView = LayoutInflater.from(Electricity.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            // Insert recharge view
            View rechargeView = LayoutInflater.from(Electricity.this).inflate(R.layout.recent_recharge_view, null);

            // Get the UI elements in the rechargeView
            ImageView operatorImageView = rechargeView.findViewById(R.id.ivOperator);
            TextView numberView = rechargeView.findViewById(R.id.tvNumber);
            TextView amountView = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView dateView = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView statusView = rechargeView.findViewById(R.id.tvStatus);

            // Get recharge Details from hashmap
            HashMap<String, String> hashMap = list.get(i);
            // Reads each row's fields from the map by key; the recharge id and status are also
            // kept for the row's click listener.
            String transactionID = hashMap.get("recharge_id");
            String operatorID = hashMap.get("operator_id");
            String imageName = hashMap.get("operator_image");
            String number = hashMap.get("number");
            String amount = hashMap.get("amount");
            String date = hashMap.get("date");
            String status = hashMap.get("status");

            // Set recharge details to the UI elements in rechargeView
            AppUtils.loadImage(Electricity.this, operatorImageView, imageName);
            numberView.setText(number);
            amountView.setText(amount);
            dateView.setText(date);

            // Set status
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }

            // Set Click Listener on rechargeView
            rechargeView.setOnClickListener(new ElectricityHistoryClickListener(Electricity.this, status, transactionID));

            ViewUtils.applyClickEffect(rechargeView);

            // Insert rechargeView into linear layout
            recentRechargeLayout.addView(rechargeView);
        }
    }

    // Change operator button onClick event
    public void onChangeOperatorClick(View view) {
        // Same action as tapping the provider field: opens the picker with request code 9876.
        Intent intent = new Intent(Electricity.this, SelectProvider.class);
        intent.putExtra("ServiceType", "Electricity");
        intent.putExtra("OperatorList", providers);
        startActivityForResult(intent, 9876);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
