/*
 * Shows a confirmation screen for a service payment and sends it. `onCreate` reads the operator,
 * service and parameter list from the launching intent, plus an optional plan and bill. It turns
 * every parameter except the amount into a label/value row, and puts the amount into an editable
 * field. Pressing confirm either opens `EnterPIN` or submits at once. `submitRecharge` then
 * encrypts every value through `buildParams`, posts them, and finishes with a result for
 * `Service`. Promocode selection, wallet balance and the payment menu come back through
 * `onActivityResult`, `onValue` and `onSettings`, which share the promocode views, `checkToken`
 * and `walletBalance` fields.
 */
package com.fennotro.services;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.SecureRequestSender;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.ecommerce.data.EcommerceApiCallback;
import com.fennotro.recharge.SelectPromocode;

import app.results.ResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.listeners.SettingsListener;

import app.ui.listeners.ServiceConfirmBalanceClickListener;
import app.ui.listeners.ServiceConfirmSubmitClickListener;

import payment.PaymentMenuListener;

import dates.DateConverter;

public class ServiceConfirm extends AppCompatActivity implements ValueCallback, SettingsListener, PaymentMenuListener {

    /**
     * The promocode views double as state: `buildParams` reads the chosen id straight from the
     * `promocodeId` text, so whatever that view shows is what gets sent.
     */
    public TextView applyPromocode, promocodeId, promocode, promocodeDescription, operatorLabel;
    public ImageView removePromocodeIcon, operatorImage;
    public LinearLayout promocodeLayout, parametersLayout, billDetailsLayout, billLayout;
    public EditText amountField;
    public Button confirmButton;

    /**
     * Set only in `onCreate`, and only when all six required intent extras are present; otherwise
     * they stay null.
     */
    public String operatorId, operatorTitle, serviceId, serviceName;
    public ServiceParameters serviceParameters;

    /**
     * Request code 0; `onActivityResult` forwards results carrying it to `ResponseHandler` instead
     * of handling them here.
     */
    public final static int NO_RESULT_CODE = 0x0000;
    /**
     * Optional plan text from the intent; when non-null it is shown as one extra row after the
     * parameters.
     */
    public String plan = null;
    /**
     * Parsed bill from the optional "bill" extra; when non-null `buildParams` sends its whole JSON
     * text as "bill_details".
     */
    public JSONObject billDetails = null;
    /**
     * Sent encrypted as "checkToken". It is set to "1" after a successful PIN check and to "0"
     * when PIN validation is turned off, so it must be set before `submitRecharge` runs.
     */
    public String checkToken = "1";

    /**
     * Holds the last value given to `onValue`; `onSettings` shows it in the payment menu.
     */
    public String walletBalance = "0.00";

    /**
     * Builds and shows the payment menu dialog with a wallet option and a UPI option. The wallet
     * row displays the stored `walletBalance`, and only the QRCode flag among the settings affects
     * the layout.
     */
    @Override
    public void onSettings(Boolean wallet, Boolean cashback, Boolean recharge, Boolean QRCode, Boolean gurucall,
                           Boolean offline_payment, String iconPath, String androidPackage, String iosPackage,
                           String predefined_amount, Boolean isTv, String tvBaseUrl) {

        String balance = walletBalance;

        AlertDialog.Builder paymentMenuBuilder = new AlertDialog.Builder(ServiceConfirm.this);

        View paymentMenuView = LayoutInflater.from(ServiceConfirm.this).inflate(R.layout.payment_menu, null);

        RoundRectView walletLayout = paymentMenuView.findViewById(R.id.wallet_layout);
        RoundRectView upiLayout = paymentMenuView.findViewById(R.id.upi_layout);
        TextView tvWallet = paymentMenuView.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = paymentMenuView.findViewById(R.id.tvWalletBalance);

        // With QRCode false the UPI option is hidden, leaving only the wallet choice.
        if (QRCode) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        tvWallet.setText(String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name)));
        tvWalletBalance.setText(balance);

        paymentMenuBuilder.setView(paymentMenuView);
        AlertDialog dialog = paymentMenuBuilder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after `show()`; both receive the dialog so they can act on it.
        walletLayout.setOnClickListener(new ServiceConfirmBalanceClickListener(this, dialog, tvWalletBalance));
        upiLayout.setOnClickListener(new ServiceConfirmSubmitClickListener(this, dialog));
    }

    /**
     * Dispatches results by request code: 9874 comes from `EnterPIN`, 1234 from `SelectPromocode`,
     * and 0 goes to `ResponseHandler`. Results that are not RESULT_OK, or that carry null data,
     * are ignored for the first two codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing "Status" extra counts as false, so no recharge is sent.
            boolean status = FormFields.booleanExtra(data, "Status", false);
            if (status) {
                checkToken = "1";
                submitRecharge();
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // Fills the promocode views, which also makes the id part of the next `buildParams`
            // call, and swaps the "apply" link for the applied-code panel.
            String id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");
            promocodeId.setText(id);
            this.promocode.setText(promocode);
            promocodeDescription.setText(description);
            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromocode.setVisibility(View.GONE);
        } else if (requestCode == NO_RESULT_CODE) {
            // Only request code 0 reaches here; any other code that fails the checks above is
            // dropped.
            ResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Checks the amount first, then chooses between the PIN screen and direct submission. The
     * recharge itself starts later, in `onActivityResult` or in `submitRecharge`.
     */
    public void onConfirmClick(View view) {
        Double amount;

        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount.compareTo(0.0) <= 0) {
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        } else {
            Boolean isValidate = true;

            // PIN entry is required unless the "validate_pin" preference exists and is false; a
            // missing key leaves `isValidate` true.
            SharedPreferences sharedPreferences = getSharedPreferences("pin_pref", MODE_PRIVATE);
            if (sharedPreferences.contains("validate_pin")) {
                isValidate = sharedPreferences.getBoolean("validate_pin", false);
            }

            // `submitRecharge` runs from `onActivityResult` once `EnterPIN` returns Status true
            // under request code 9874.
            if (isValidate) {
                Intent intent = new Intent(ServiceConfirm.this, EnterPIN.class);
                intent.putExtra("isRecharge", true);
                intent.putExtra("ServiceType", serviceId);
                startActivityForResult(intent, 9874);
            } else {
                // The "0" tells the request that no PIN was checked.
                checkToken = "0";
                submitRecharge();
            }

        }
    }

    /**
     * Binds the views, then fills them from the intent. Click listeners are set even when the
     * required extras are absent, in which case the ids and `serviceParameters` remain null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImage = findViewById(R.id.ivOperator);
        operatorLabel = findViewById(R.id.tvOperator);
        parametersLayout = findViewById(R.id.parametersLayout);
        amountField = findViewById(R.id.txtAmount);
        applyPromocode = findViewById(R.id.tvApplyPromocode);
        promocodeLayout = findViewById(R.id.promocode_layout);
        promocodeId = findViewById(R.id.tvPromocodeID);
        promocode = findViewById(R.id.tvPromocode);
        removePromocodeIcon = findViewById(R.id.ivRemove);
        promocodeDescription = findViewById(R.id.tvPromocodeDescription);
        confirmButton = findViewById(R.id.btnConfirm);

        billDetailsLayout = findViewById(R.id.billDetailsLayout);
        billLayout = findViewById(R.id.billLayout);

        applyPromocode.setPaintFlags(applyPromocode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        promocodeLayout.setVisibility(View.GONE);

        billDetailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // All six extras must exist; "plan" and "bill" are optional and checked separately inside.
        if (intent.hasExtra("service_id") && intent.hasExtra("service_name") && intent.hasExtra("operator_id") && intent.hasExtra("operator_name") && intent.hasExtra("operator_image") && intent.hasExtra("service_parameters")) {
            serviceId = intent.getStringExtra("service_id");
            serviceName = intent.getStringExtra("service_name");
            operatorId = intent.getStringExtra("operator_id");
            operatorTitle = intent.getStringExtra("operator_name");
            // Set only when every extra is present; later lines in this block dereference it,
            // including the has_promo and amount_editable checks outside the try.
            serviceParameters = (ServiceParameters) intent.getSerializableExtra("service_parameters");
            byte[] operatorImageArray = intent.getByteArrayExtra("operator_image");

            if (intent.hasExtra("plan")) {
                plan = intent.getStringExtra("plan");
            }

            getSupportActionBar().setTitle(serviceName);
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(operatorImageArray));
            operatorLabel.setText(operatorTitle);

            try {
                // One pass over the parameters: the parameter named "amount" fills `amountField`
                // instead of getting a row, and every other parameter gets an inflated label/value
                // row in list order.
                ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                parametersLayout.removeAllViews();
                for (int i = 0; i < paramsList.size(); i++) {
                    ServiceParametersDetails parametersDetails = paramsList.get(i);
                    if (parametersDetails.getBackendName().equals("amount")) {

                        // For "select" fields the value is JSON; the amount field takes its "key",
                        // while other rows below show its "value".
                        if (parametersDetails.getField().equals("select")) {
                            JSONObject selectData = new JSONObject(parametersDetails.getValue());
                            amountField.setText(selectData.getString("key"));
                        } else {
                            amountField.setText(parametersDetails.getValue());
                        }

                    } else {
                        View parameterView = LayoutInflater.from(ServiceConfirm.this).inflate(R.layout.service_confirm_view, null);

                        TextView tvParameterLabel = parameterView.findViewById(R.id.tvParameterLabel);
                        TextView tvParameter = parameterView.findViewById(R.id.tvParameter);

                        tvParameterLabel.setText(parametersDetails.getParamName());

                        String value;
                        if (parametersDetails.getField().equals("select")) {
                            JSONObject selectData = new JSONObject(parametersDetails.getValue());
                            value = selectData.getString("value");
                            tvParameter.setText(value);
                        } else if (parametersDetails.getField().equals("hidden")) {
                            // Hidden parameters still get a row, but it is set to GONE, so they
                            // keep their place in the list without being shown.
                            tvParameter.setText(parametersDetails.getValue());
                            parameterView.setVisibility(View.GONE);
                        } else {
                            value = parametersDetails.getValue();
                            tvParameter.setText(value);
                        }

                        parametersLayout.addView(parameterView);

                    }
                }

                // The plan row is always appended last, after every parameter row.
                if (plan != null) {
                    View parameterView = LayoutInflater.from(ServiceConfirm.this).inflate(R.layout.service_confirm_view, null);

                    TextView tvParameterLabel = parameterView.findViewById(R.id.tvParameterLabel);
                    TextView tvParameter = parameterView.findViewById(R.id.tvParameter);

                    tvParameterLabel.setText(R.string.plan);
                    tvParameter.setText(plan);

                    parametersLayout.addView(parameterView);
                }
            } catch (Exception e) {
                // A bad select JSON or a null field/value stops the loop here, so rows after the
                // failing parameter are not added.
                e.printStackTrace();
            }

            // These flags are string "1" or not; any other value, including "0", hides the link or
            // locks the amount field.
            if (serviceParameters.getHas_promo().equals("1")) {
                applyPromocode.setVisibility(View.VISIBLE);
            } else {
                applyPromocode.setVisibility(View.GONE);
            }

            if (serviceParameters.getAmount_editable().equals("1")) {
                amountField.setEnabled(true);
            } else {
                amountField.setEnabled(false);
            }

            // Each bill key becomes one row. A bill key equal to "amount" in any case overrides
            // the amount set from the parameters above.
            if (intent.hasExtra("bill")) {
                try {
                    billLayout.removeAllViews();

                    billDetails = new JSONObject(intent.getStringExtra("bill"));

                    for (Iterator<String> iter = billDetails.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        String value = billDetails.getString(key);

                        String[] keySplitArray;

                        // Each part's first letter is upper-cased, so "due_date" becomes "Due
                        // Date" and "amount" becomes "Amount". An empty part, as in "a__b", throws
                        // on substring and the catch below skips the remaining keys.
                        if (key.contains("_")) {
                            keySplitArray = key.split("_");
                        } else {
                            keySplitArray = new String[]{key};
                        }

                        // Turn snake_case keys into capitalized words
                        StringBuilder sb = new StringBuilder();
                        for (String s : keySplitArray) {
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            sb.append(s.substring(0, 1).toUpperCase());
                            sb.append(s.substring(1));
                        }
                        key = sb.toString();

                        LayoutInflater inflater = LayoutInflater.from(ServiceConfirm.this);
                        View billItemView;
                        // Values longer than 50 characters use `bill_details_view`; shorter ones
                        // use `bill_details_view_3`.
                        if (value.length() > 50) {
                            billItemView = inflater.inflate(R.layout.bill_details_view, null);
                        } else {
                            billItemView = inflater.inflate(R.layout.bill_details_view_3, null);
                        }

                        TextView tvKey = billItemView.findViewById(R.id.tvKey);
                        TextView tvValue = billItemView.findViewById(R.id.tvValue);

                        // Values are bolded when the formatted key contains "name" or "package" in
                        // any case, e.g. "Customer Name".
                        if (key.toLowerCase().contains("name") || key.toLowerCase().contains("package")) {
                            tvValue.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        tvKey.setText(key);
                        tvValue.setText(value);

                        billLayout.addView(billItemView);

                        // Compared after formatting, so "amount" and "AMOUNT" match but
                        // "total_amount" ("Total Amount") does not.
                        if (key.equalsIgnoreCase("amount")) {
                            amountField.setText(value);
                        }
                    }

                    // The bill section stays hidden if no row was added, for example with an empty
                    // "{}" bill.
                    if (billLayout.getChildCount() > 0) {
                        billDetailsLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sends the current trimmed amount and the ids to `SelectPromocode`; its answer arrives in
        // `onActivityResult` with code 1234.
        applyPromocode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ServiceConfirm.this, SelectPromocode.class);
                FormFields.putTrimmedExtra(amountField, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceId);
                startActivityForResult(intent, 1234);
            }
        });

        // Clearing the id text is what removes the promocode from the request, since `buildParams`
        // then encrypts an empty string.
        removePromocodeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promocodeId.setText("");
                promocode.setText("");
                promocodeDescription.setText("");
                promocodeLayout.setVisibility(View.GONE);
                applyPromocode.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.prepareViews(confirmButton, applyPromocode, removePromocodeIcon);
    }

    /**
     * Returns the payment response and the trimmed amount to the caller as RESULT_OK, then closes.
     */
    @Override
    public void onPaymentResult(String response) {
        Intent intent = new Intent(ServiceConfirm.this, Service.class);
        intent.putExtra("Response", response);
        FormFields.putTrimmedExtra(amountField, intent, "Amount");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the request body; every value goes through `AppUtils.encrypt` before being stored
     * under its key. If anything throws, the map built so far is returned, so later parameters and
     * "bill_details" may be missing.
     */
    public HashMap<String, String> buildParams() {
        HashMap<String, String> parameters = new HashMap<>();
        try {
            String encryptedKey;

            encryptedKey = AppUtils.encrypt(serviceId);
            parameters.put("service_type", encryptedKey);

            encryptedKey = AppUtils.encrypt(operatorId);
            parameters.put("operator_id", encryptedKey);

            // Read from the view, so an applied then removed promocode sends an empty id.
            encryptedKey = AppUtils.encrypt(promocodeId.getText().toString().trim());
            parameters.put("promocode_id", encryptedKey);

            // Whatever `onConfirmClick` or `onActivityResult` set last is sent.
            encryptedKey = AppUtils.encrypt(checkToken);
            parameters.put("checkToken", encryptedKey);

            ArrayList<ServiceParametersDetails> parametersDetails = serviceParameters.getParamsList();
            for (int i = 0; i < parametersDetails.size(); i++) {
                ServiceParametersDetails parameterDetail = parametersDetails.get(i);

                // The amount is taken from the on-screen field, not from the parameter's stored
                // value, so user edits are what get sent.
                if (parameterDetail.getBackendName().equals("amount")) {
                    encryptedKey = AppUtils.encrypt(amountField.getText().toString().trim());
                    parameters.put(parameterDetail.getBackendName(), encryptedKey);
                } else {
                    // A select field sends its JSON "key", while the screen shows its "value".
                    if (parameterDetail.getField().equals("select")) {
                        JSONObject selectData = new JSONObject(parameterDetail.getValue());
                        encryptedKey = AppUtils.encrypt(selectData.getString("key"));
                        parameters.put(parameterDetail.getBackendName(), encryptedKey);
                    } else if (parameterDetail.getField().equals("date")) {
                        // Date values go through `DateConverter.convert` with this parameter's
                        // bill_pay string before encryption.
                        String dateFormat = parameterDetail.getBill_pay();
                        String date = parameterDetail.getValue();
                        date = DateConverter.convert(dateFormat, date);
                        encryptedKey = AppUtils.encrypt(date);
                        parameters.put(parameterDetail.getBackendName(), encryptedKey);
                    } else {
                        encryptedKey = AppUtils.encrypt(parameterDetail.getValue());
                        parameters.put(parameterDetail.getBackendName(), encryptedKey);
                    }
                }
            }

            // The whole parsed bill is sent as one JSON string rather than one entry per key.
            if (billDetails != null) {
                encryptedKey = AppUtils.encrypt(billDetails.toString());
                parameters.put("bill_details", encryptedKey);
            }

        } catch (Exception e) {
            // The exception is swallowed; the caller still gets the partial map.
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Starts the request and then immediately returns the fixed `RECHARGE_RESPONSE` code and the
     * trimmed amount to the caller; it does not wait for the server reply.
     */
    public void submitRecharge() {
        try {
            HashMap<String, String> parameters = buildParams();
            SecureRequestSender rechargeRequest = new SecureRequestSender(ServiceConfirm.this, ApiUrls.RECHARGE_URL, parameters);
            rechargeRequest.send();

            // A failure in building or sending skips this block, so the activity stays open.
            Intent intent = new Intent(ServiceConfirm.this, Service.class);
            intent.putExtra("Response", ResultCodes.RECHARGE_RESPONSE.toString());
            intent.putExtra("Amount", amountField.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given amount as `walletBalance` before asking for the wallet balance URL with an
     * empty parameter map, so `onSettings` can display it.
     */
    @Override
    public void onValue(String amount) {
        walletBalance = amount;
        new EcommerceApiCallback(ServiceConfirm.this, ServiceConfirm.this, ApiUrls.WALLET_BALANCE_URL, new HashMap<String, String>(), this, true, 5).execute();
    }

    /**
     * The back press runs first, then the default up-navigation result is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
