/*
 * Collects a metro card number, operator and amount, validates them, hands them to MetroConfirm
 * and then reports the outcome that screen returns. On create it sends the operator request; its
 * JSON reply arrives in onResult and fills the shared operators list. Each entry then gets its
 * icon filled in by an OperatorIconTask, and that list feeds both the operator picker and the
 * image passed forward. onList rebuilds the recent-recharge rows from the list results it
 * receives, and onValue writes the wallet balance that each onResume requests again. Request codes
 * 9876 (operator picker) and 7001 (confirmation) route the returned intents in onActivityResult.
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

import app.recharge.listeners.MetroDismissListener;
import app.recharge.listeners.MetroTransactionListener;
import app.core.RequestHandler;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.wallet.AddMoneyOptions;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Metro extends AppCompatActivity implements ResponseListener, ValueCallback, ListResultListener {

    public TextView walletBalanceView;
    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    public TextView operatorIdView;
    /**
     * Shared operator list. onResult replaces it wholesale and OperatorIconTask updates its
     * entries in place with icons. The picker and the image lookups read it, and it stays empty
     * until the operator reply arrives.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public LinearLayout recentRechargeLayout;

    /**
     * onResult parses a reply only while this equals readyState. onCreate sets it before sending
     * the operator request and nothing here resets it, so any non-error reply that reaches
     * onResult is parsed as an operator list.
     */
    public Integer requestState = 0;
    public final Integer readyState = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // Must come before the request so that the reply passes the state check in onResult.
        requestState = readyState;
        new ApiRequestTask(Metro.this, Metro.this, ApiUrls.METRO_OPERATORS_URL, new HashMap<>(), this, true).send();

        // Opens the picker with the operators as currently loaded; the choice comes back under
        // request code 9876 and is handled in onActivityResult.
        operatorInput.setOnClickListener(view -> {
            Intent intent = new Intent(Metro.this, SelectOperator.class);
            intent.putExtra("ServiceType", "Metro");
            intent.putExtra("OperatorList", operators);
            startActivityForResult(intent, 9876);
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        HashMap<String, String> map = new HashMap<>();
        // The service type is turned into text and passed through AppUtils.encrypt before it goes
        // out with the list request.
        map.put("service_type", AppUtils.encrypt(String.valueOf(22)));

        new OperatorListTask(this, this, this, map, 1).execute();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Validates in a fixed order (operator, then card number, then amount) and stops at the first
     * failure, so only one error shows at a time. On success it forwards the trimmed fields plus
     * the selected operator's image bytes to MetroConfirm under request code 7001.
     */
    public void onProceedClick(View view) {
        boolean valid = true;
        double amount;
        // An empty or unparseable amount becomes 0, so it fails the positive check below. For
        // example "abc" or "" gives 0 and an error, "0" is rejected as well, and "50" passes.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0;
        }

        // The hidden operator ID is empty before any pick, and "0" is rejected too; either one
        // counts as no operator chosen.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormFields.trimmedTextEquals(numberInput, "")) {
            valid = false;
            numberInput.setError(getResources().getString(R.string.please_enter_card_number));
            numberInput.requestFocus();
        }  else if (amount <= 0) {
            valid = false;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        }

        if (valid) {
            Intent intent = new Intent(this, MetroConfirm.class);
            FormFields.putTrimmedExtra(operatorInput, intent, "Operator");
            FormFields.putTrimmedExtra(numberInput, intent, "Number");
            FormFields.putTrimmedExtra(amountInput, intent, "Amount");
            FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");
            // The bitmap comes from the operators list, so it is whatever icon the matching
            // OperatorIconTask has stored by this time.
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators)));
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Confirmation result. The Response extra is matched against result codes 06 to 15, and
        // each code maps to a toast except 15, which builds the submitted dialog. A code that
        // matches none of them shows nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            if (response.equals(ResultCodes.resultCode06.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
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
            } else if (response.equals(ResultCodes.resultCode15.toString())) {
                // The dialog reads the number, operator and amount still held in this screen's
                // inputs, because MetroConfirm returns only the result code.
                String Message = getResources().getString(R.string.recharge_request_submitted);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog can only be closed through btnOk and its
                // MetroDismissListener.
                builder.setCancelable(false);

                android.view.View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(Message);

                Bitmap bitmap = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
                ivOperator.setImageBitmap(bitmap);

                tvNumber.setText(numberInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                builder.setView(view);

                AlertDialog dialog = builder.create();
                // The transparent window background lets the inflated layout's own shape show.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOk.setOnClickListener(new MetroDismissListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);

            }
        } else if(requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if(requestCode == 7002 && resultCode == RESULT_OK && data != null){
            String response = data.getStringExtra("Response");
            AppUtils.showRechargeStatus(response, this,this);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves the same as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onList(ArrayList<HashMap<String, String>> data) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            if (i > 0) {
                android.view.View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            android.view.View recentRechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = data.get(i);
            String recharge_id = hashMap.get("recharge_id");
            String operator_id = hashMap.get("operator_id");
            String operator_image = hashMap.get("operator_image");

            AppUtils.loadBannerImage(this, ivOperator, operator_image);

            tvNumber.setText(hashMap.get("number"));
            tvRechargeAmount.setText(hashMap.get("amount"));
            tvRechargeDate.setText(hashMap.get("date"));

            String status = hashMap.get("status");
            // Text and color are set only for the five TransactionStatus values checked here; any
            // other status keeps the text of the inflated layout.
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

            // Each row hands its status and recharge ID to MetroTransactionListener for taps.
            recentRechargeView.setOnClickListener(new MetroTransactionListener(this, status, recharge_id));
            ViewUtils.applyClickEffect(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    @Override
    public final void onValue(String value) {
        // walletBalanceView is looked up in onResume before the balance request is sent there.
        walletBalanceView.setText(value);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(Metro.this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Metro");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Assigned here, before the request is sent, so onValue has a view to write into. The
        // balance reloads on every resume, for example after returning from AddMoneyOptions.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new RequestHandler(Metro.this, Metro.this, this, false, 6).sendRequest();
    }

    @Override
    public final void onResult(String resultData, boolean error) {
        if (!error) {
            if ((requestState.compareTo(readyState)) == 0) {
                if (resultData.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated reply does not
                        // duplicate operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(resultData);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String icon = object.getString("icon");

                            // Each entry starts with no bitmap; the icon task started next
                            // replaces this entry once its download finishes.
                            Operator o = new Operator(operator_id, operator_name, icon, null);
                            operators.add(o);

                            new OperatorIconTask().execute(o);
                        }

                        // Prefilling from the launching intent happens only after the operators
                        // have loaded, and only if all four extras are present.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number")
                                && intent.hasExtra("Operator")
                                && intent.hasExtra("Amount")
                                && intent.hasExtra("OperatorID")) {
                            numberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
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
     * Downloads one operator's icon off the UI thread, then swaps a copy of that operator carrying
     * the bitmap into the shared list.
     */
    public final class OperatorIconTask extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... voids) {
            // Kept in a field because onPostExecute receives only the bitmap and needs to know
            // which operator to update.
            operator = voids[0];
            // An empty image name skips the download. A failed download or decode also yields
            // null, and that null is still written into the list.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // A new Operator is built rather than the existing one being changed. Its position is
            // looked up by ID in Metro's list as it stands when the task completes, not when the
            // task began.
            Operator o = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            ArrayList<Operator> operators = Metro.this.operators;
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), o);

            if (o.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }
}
