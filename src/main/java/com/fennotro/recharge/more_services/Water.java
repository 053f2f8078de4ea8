/*
 * Lets the user pick a water bill operator, enter a consumer ID and amount, hand them to
 * WaterConfirm, and then reports the outcome. onCreate sends the operator-list request, and
 * onResult turns its JSON reply into the shared operators list. OperatorIconLoader then fetches
 * each operator's icon in the background and swaps in a copy of the entry that carries the bitmap.
 * That list is passed to SelectOperator and read back for icons when proceeding or when showing
 * the result dialog. onActivityResult turns the codes returned by the picker and the confirm
 * screen into field updates, toasts or a summary dialog, while onList and onValue fill the
 * recent-history rows and the wallet balance.
 */
package com.fennotro.recharge.more_services;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recharge.listeners.WaterDismissListener;
import app.recharge.listeners.WaterHistoryListener;

public class Water extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener {

    public static final int defaultIndex = 0;

    public TextView walletBalanceView;

    /**
     * Shared by onResult, which replaces it, by OperatorIconLoader, which swaps entries by
     * operator ID, and by the extras sent to SelectOperator; entries keep the order of the
     * server's JSON array.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public EditText operatorField, consumerIdField, amountField;
    public Button proceedButton;
    /**
     * Holds the selected operator's ID; onProceedClick treats empty or "0" as nothing selected,
     * and the same text is the key used to look up the operator's icon.
     */
    public TextView operatorIdField;

    /**
     * onResult parses a reply only while loadState equals loadingState; onCreate sets it just
     * before sending the operator-list request.
     */
    public Integer loadState = 0;
    public final Integer loadingState = 1;
    public LinearLayout recentRechargeLayout;

    @Override
    public final void onResult(String result, boolean isCancelled) {
        // Cancelled results are ignored entirely, and so is any reply that arrives outside the
        // loading state.
        if (!isCancelled) {
            if (loadState.compareTo(loadingState) == 0) {
                // A bare "1" reply is shown as the no-package toast instead of being parsed as
                // JSON.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated reply does not append
                        // duplicates; every object must carry operator_id, operator_name and icon,
                        // or getString throws and the catch shows the retry toast with the list
                        // only partly filled.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String operator_image = jsonObject.getString("icon");

                            // The bitmap starts as null and is filled in later by
                            // OperatorIconLoader for this operator.
                            Operator operator = new Operator(operator_id, operator_name, operator_image, null);
                            operators.add(operator);

                            // One background task runs per operator: for three operators, three
                            // downloads run and each replaces only its own entry when it finishes.
                            new OperatorIconLoader().execute(new Operator[]{operator});

                        }

                        // The prefill runs only after the list is built, and only when all four
                        // extras are present; if any one is missing, the fields keep whatever they
                        // already hold.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") &&
                                intent.hasExtra("OperatorID")) {
                            consumerIdField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
                            operatorIdField.setText(intent.getStringExtra("OperatorID"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    }
                }
            }
        }
    }
    /**
     * Downloads one operator's icon off the UI thread and, on completion, replaces that operator's
     * list entry with a copy that holds the bitmap.
     */
    public final class OperatorIconLoader extends AsyncTask {

        /**
         * Kept from doInBackground so that onPostExecute, whose parameter shadows this name, can
         * rebuild the entry through this.o.
         */
        public Operator o;

        @Override
        public final Object doInBackground(Object[] objects) {
            o = ((Operator[]) objects)[0];
            // An empty icon name skips the network call and yields a null bitmap; any download or
            // decode error caught below also leaves the result null.
            if (!o.getImage_name().equals("")) {
                String imageURL = ApiUrls.IMAGE_BASE_URL + o.getImage_name();
                Bitmap image = null;
                try {
                    // try-with-resources closes the stream even when decodeStream fails.
                    try (InputStream in = new URL(imageURL).openStream()) {
                        image = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return image;
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap result = (Bitmap) o;

            super.onPostExecute(result);
            // The Operator is rebuilt rather than changed in place, keeping its ID, name and icon
            // name, and it is stored at the index found by operator ID, so it lands on the right
            // entry even though downloads finish in any order.
            Operator operator = new Operator(this.o.getOperator_id(), this.o.getOperator_name(), this.o.getImage_name(), result);
            int index = AppUtils.indexOfOperator(this.o.getOperator_id(), operators);
            operators.set(index, operator);

            if (operator.getOperator_id().equals(operatorIdField.getText().toString().trim())) {

            }
        }
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Outcome from WaterConfirm: its Response extra is either resultCode15, set by
        // submitRecharge, or the code passed to its onPaymentResult; each listed code maps to one
        // toast or the dialog, and any other code shows nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(ResultCodes.resultCode06.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));

            } else if (response.equals(ResultCodes.resultCode15.toString())) {
                // The success summary is built from this screen's own fields, not from the
                // response, so it shows what the user entered before confirming.
                String message = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(Water.this);
                // The dialog can't be cancelled, so it closes only through the OK button's
                // WaterDismissListener, which is given the dialog.
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(Water.this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
                ImageView image = (ImageView) dialogView.findViewById(R.id.ivOperator);
                TextView number = (TextView) dialogView.findViewById(R.id.tvNumber);
                TextView operatorCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amountView = (TextView) dialogView.findViewById(R.id.tvAmount);
                Button okButton = (Button) dialogView.findViewById(R.id.btnOk);


                title.setText(message);
                String operatorID = operatorIdField.getText().toString();
                image.setImageBitmap(AppUtils.getOperatorImage(operatorID, operators));
                number.setText(consumerIdField.getText().toString().trim());
                operatorCircle.setText(operatorField.getText().toString().trim());
                amountView.setText(getResources().getString(R.string.rupee) + " " +
                        amountField.getText().toString().trim());

                builder.setView(dialogView);
                AlertDialog dialog = builder.create();
                // A transparent window background lets the custom layout's own shape show;
                // getWindow is called after create() has built the dialog.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                okButton.setOnClickListener(new WaterDismissListener(this, dialog));
                ViewUtils.styleViews(okButton);
            } else if (response.equals(ResultCodes.resultCode07.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResultCodes.resultCode08.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResultCodes.resultCode09.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResultCodes.resultCode10.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResultCodes.resultCode11.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResultCodes.resultCode12.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResultCodes.resultCode13.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResultCodes.resultCode14.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdField.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(response,this, Water.this);
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);

        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        operatorField = (EditText) findViewById(R.id.txtOperator);
        consumerIdField = (EditText) findViewById(R.id.txtConsumerID);
        amountField = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdField = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        // service_id is encrypted before sending, and loadState is switched to loading before the
        // request goes out so that onResult accepts the reply.
        Boolean isAsync = true;
        HashMap<String, String> postData = new HashMap<>();
        postData.put("service_id", AppUtils.encrypt(String.valueOf(14)));
        loadState = loadingState;
        new ApiRequestTask(this, this, ApiUrls.OPERATOR_LIST, postData, this, isAsync).send();

        // Tapping the operator field opens the same picker as onChangeOperatorClick, with the
        // current operators list as an extra, including any icons already downloaded.
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Water.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Water");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });
        ViewUtils.styleViews(proceedButton, operatorField);

        // A second request, keyed by service_type with the same value, is sent through
        // OperatorListTask with this activity as each of its callbacks.
        HashMap<String, String> params = new HashMap<>();

        String serviceType = String.valueOf(14);

        String encryptedServiceType = AppUtils.encrypt(serviceType);

        params.put("service_type", encryptedServiceType);

        new OperatorListTask(this, this, this, params, 1).execute();

        operatorIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
    /**
     * Validates the operator selection and the consumer ID, then passes all four field values plus
     * the operator icon as bytes to WaterConfirm.
     */
    public void onProceedClick(View view) {
        Boolean isValid;

        double amount = 0;
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception ignored) {
        }

        // The checks run in order and stop at the first failure: no operator (empty or "0") gives
        // a toast, and an operator with an empty consumer ID puts an error on that field and gives
        // it focus.
        if (FormFields.trimmedTextEquals(operatorIdField, "") || FormFields.trimmedTextEquals(operatorIdField, "0")) {
            isValid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_provider));
        } else if (FormFields.trimmedTextEquals(consumerIdField, "")) {
            isValid = false;
            consumerIdField.setError(getResources().getString(R.string.please_enter_consumer_id));
            consumerIdField.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            Intent intent = new Intent(Water.this, WaterConfirm.class);
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(consumerIdField, intent, "ConsumerID");
            FormFields.putTrimmedExtra(amountField, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdField, intent, "OperatorID");
            String operatorID = operatorIdField.getText().toString();
            // The icon is looked up by the untrimmed ID text and converted to bytes so it can
            // travel in the Intent; WaterConfirm turns it back into a bitmap.
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorID, operators)));
            // The outcome returns to onActivityResult under request code 7001.
            startActivityForResult(intent, 7001);
        }

    }
    /**
     * Rebuilds the recent-transaction rows from scratch on each call, so old rows never pile up.
     */
    @Override
    public final void onList(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            // Dividers go only between rows: three items give row, divider, row, divider, row.
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorImage = (ImageView) view.findViewById(R.id.ivOperator);
            TextView numberView = (TextView) view.findViewById(R.id.tvNumber);
            TextView amountView = (TextView) view.findViewById(R.id.tvRechargeAmount);
            TextView dateView = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView statusView = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> item = list.get(i);
            String rechargeID = item.get("recharge_id");
            String number = item.get("number");
            String amount = item.get("amount");
            String date = item.get("date");
            String status = item.get("status");
            String operatorID = item.get("operator_id");
            String operatorImageURL = item.get("operator_image");

            AppUtils.loadBannerImage(this, operatorImage, operatorImageURL);

            numberView.setText(number);
            amountView.setText(amount);
            dateView.setText(date);

            // Each known status gets its own colour and label; any other status keeps the label
            // view's layout defaults.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                int index = R.string.success;
                statusView.setText(index);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                int index = R.string.failed;
                statusView.setText(index);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                int index = R.string.pending;
                statusView.setText(index);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                int index = R.string.refund;
                statusView.setText(index);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                int index = R.string.request;
                statusView.setText(index);
            }

            // Tapping a row hands that row's status and recharge ID to WaterHistoryListener.
            view.setOnClickListener(new WaterHistoryListener(this, status, rechargeID));
            ViewUtils.styleViews(view);

            recentRechargeLayout.addView(view);
        }
    }

    @Override
    public final void onValue(String value) {
        walletBalanceView.setText(value);
    }

    public void onAddMoneyClick(View view) {
        Intent i = new Intent(Water.this, AddMoneyOptions.class);
        startActivity(i);
    }
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(Water.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Water");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Looked up again on every resume, before the balance request below, because onValue
        // writes the result into this view.
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        Boolean isAsync = false;
        // The balance is requested again on each resume, so it refreshes after the user returns
        // from AddMoneyOptions or from a payment.
        new RequestHandler(Water.this, this, Water.this, isAsync, 6).sendRequest();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Going up behaves like back, so this screen finishes instead of opening a parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
