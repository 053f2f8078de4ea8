/*
 * Collects the details of a landline bill payment (operator, STD code, number, amount) and hands
 * them to LandlineBillConfirm. onCreate starts two background requests and onResume starts a
 * wallet-balance request, passing the activity itself as their callback. onResult parses the
 * operator JSON into the operators list and starts one OperatorImageTask per entry. Each task
 * later swaps its entry for a copy that carries the downloaded icon. onList renders the recent
 * recharge rows. onActivityResult sorts returning screens by request code: operator picker,
 * confirm screen and recharge status. The operators list and the text of operatorIdView are the
 * shared state that validation, icon lookup and the result dialog all read.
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

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListResultListener;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.ValueCallback;
import com.fennotro.data.ViewUtils;
import com.fennotro.wallet.AddMoneyOptions;

import app.core.RequestHandler;
import app.paymentmenu.LandlineDismissFinishListener;
import app.paymentmenu.LandlineHistoryListener;
import app.paymentmenu.LandlineNumberWatcher;

import tasks.OperatorListTask;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Landline extends AppCompatActivity implements ResponseListener, ListResultListener, ValueCallback {

    public static final int DEFAULT_INDEX = 0;

    /**
     * operatorField only shows the chosen operator's name; operatorIdView holds its id, which
     * validation and icon lookup rely on.
     */
    public EditText operatorField, stdCodeField, landlineNumberField, amountField, accountNumberField;
    public LinearLayout accountNumberLayout, recentRechargeLayout;
    /**
     * Replaced by a new list on every successful onResult, then updated entry by entry as icons
     * finish downloading; also passed whole to SelectOperator.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public Button proceedButton;
    public TextView operatorIdView, walletBalanceView;
    public ArrayList<String> operatorTypeIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);


        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorTypeIds = new ArrayList<>();
        operatorTypeIds.add("38");
        operatorTypeIds.add("39");

        operatorField = findViewById(R.id.txtOperator);
        stdCodeField = findViewById(R.id.txtSTDCode);
        landlineNumberField = findViewById(R.id.txtLandlineNumber);
        amountField = findViewById(R.id.txtAmount);
        accountNumberField = findViewById(R.id.txtAccountNumber);
        accountNumberLayout = findViewById(R.id.lvAccountNumber);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // The account row starts hidden, yet onProceedClick still forwards accountNumberField's
        // trimmed text as "AccountNumber"; the confirm screen hides its own account row when that
        // text is empty.
        accountNumberLayout.setVisibility(View.GONE);

        // The activity is passed for every listener argument, so the operator JSON comes back
        // through this class's callbacks.
        new ApiRequestTask(this, this, ApiUrls.OPERATOR_LIST_URL, new HashMap<>(), this, true).send();

        // Tapping the operator field opens the picker with the current operators list; its answer
        // returns under request code 9876, where onActivityResult writes both the id and the name.
        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Landline.this, SelectOperator.class);
                intent.putExtra("ServiceType", "Landline");
                intent.putExtra("OperatorList", operators);
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);

        // The service type value goes through AppUtils.encrypt like the other request parameters
        // in this program.
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encrypt(String.valueOf(5)));

        // The activity again fills every listener slot; the rows that come back are drawn by
        // onList.
        new OperatorListTask(this, this, this, params , 1).execute();

        operatorIdView.addTextChangedListener(new TextWatcher() {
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
     * isError true does nothing. A bare "1" means no package is assigned and only a toast is
     * shown. Any other text must be a JSON array of objects, each with operator_id, operator_name
     * and icon.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (result.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The list is rebuilt from scratch, so a second response never duplicates
                    // operators. If parsing fails partway, the list keeps only the entries parsed
                    // before the error.
                    operators = new ArrayList<>();

                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String operator_id = object.getString("operator_id");
                        String operator_name = object.getString("operator_name");
                        String iconName = object.getString("icon");

                        Operator operator = new Operator(operator_id, operator_name, iconName, null);
                        operators.add(operator);
                        // The task starts only after the operator is added, so its onPostExecute
                        // can find the entry again by id.
                        new OperatorImageTask().execute(new Operator[]{operator});
                    }

                    Intent intent = getIntent();
                    // All four extras must be present to prefill the form; any missing one leaves
                    // the fields empty.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        String landlineNumber = intent.getStringExtra("Number");

                        // A stored number such as "0123-456789" splits into STD code "0123" and
                        // number "456789"; a number without a dash fills only the number field.
                        if (landlineNumber.contains("-")) {
                            String[] parts = landlineNumber.split("-");
                            stdCodeField.setText(parts[0]);
                            landlineNumberField.setText(parts[1]);
                        } else {
                            landlineNumberField.setText(landlineNumber);
                        }
                        operatorField.setText(intent.getStringExtra("Operator"));
                        amountField.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    }
                    // The watcher is added after the prefill above, so those setText calls do not
                    // fire it.
                    operatorField.addTextChangedListener(new LandlineNumberWatcher(Landline.this));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one operator icon. doInBackground runs off the UI thread and returns the decoded
     * Bitmap, or null when the icon name is empty or the download or decode fails. onPostExecute
     * runs on the UI thread and replaces the matching list entry with a copy holding that bitmap,
     * even when it is null.
     */
    public final class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public Bitmap doInBackground(Object[] objects) {
            // The task is always started with a one-element Operator array, so the cast and index
            // 0 hold; the operator is kept in a field for onPostExecute.
            operator = ((Operator[]) objects)[0];
            Bitmap operatorImage = null;

            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                // try-with-resources closes the stream whether or not decoding succeeds.
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    operatorImage = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return operatorImage;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap operatorImage = (Bitmap) o;
            Operator operatorDetails = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), operatorImage);
            // The entry is found by operator id in the current list rather than by position.
            operators.set(AppUtils.indexOfOperator(operator.getOperator_id(), operators), operatorDetails);

            operatorDetails.getOperator_id().equals(operatorIdView.getText().toString().trim());
        }
    }

    /**
     * Three request codes are handled: 6001 is the confirm screen, 9876 the operator picker and
     * 6002 a recharge status screen; any other code, a non-OK result or null data is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");

                    // The Response string is matched against ResultCodes values; only resultCode15
                    // gets a dialog, the other listed codes get a toast, and unlisted codes show
                    // nothing.
                    if (response.equals(ResultCodes.resultCode06.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResultCodes.resultCode15.toString())) {

                        String message = getResources().getString(R.string.bill_payment_request_submitted);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // Not cancelable, so the dialog can only be closed through its OK button.
                        builder.setCancelable(false);

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View dialogView = inflater.inflate(R.layout.dialog_view, null);

                        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                        ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                        TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                        Button btnOk = dialogView.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        // The icon is looked up in operators by the id still shown in
                        // operatorIdView, so the dialog reflects the form's current state.
                        ivOperator.setImageBitmap(AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators));

                        // Builds the same "STD-number" form that onResult splits; for example
                        // "0123" and "456789" give "0123-456789".
                        String number = stdCodeField.getText().toString().trim() + "-" + landlineNumberField.getText().toString().trim();
                        tvNumber.setText(number);
                        tvOperatorCircle.setText(operatorField.getText().toString().trim());

                        String amount = getResources().getString(R.string.rupee) + " " + amountField.getText().toString().trim();
                        tvAmount.setText(amount);

                        builder.setView(dialogView);
                        AlertDialog dialog = builder.create();
                        // A transparent window background lets the inflated layout's own shape
                        // show instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        // The listener gets both the activity and the dialog, so pressing OK can
                        // dismiss the dialog and finish this screen.
                        btnOk.setOnClickListener(new LandlineDismissFinishListener(Landline.this, dialog));
                        ViewUtils.applyClickEffect(btnOk);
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
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operator_id = data.getStringExtra("OperatorID");
                    String operator_name = data.getStringExtra("OperatorName");

                    // The id goes into operatorIdView, which validation and icon lookup read, and
                    // the name into the visible field.
                    operatorIdView.setText(operator_id);
                    operatorField.setText(operator_name);
                }
            }
        } else if (requestCode == 6002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    AppUtils.showRechargeStatus(data.getStringExtra("Response"), this, this);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: operator id, STD code, landline
     * number, then amount. The account number is never checked. Only when all pass does the
     * confirm screen open, with its result coming back under 6001.
     */
    public void onProceedClick(View view) {
        Boolean isValidated = true;
        Double amount;
        // Text that does not parse, such as "abc" or an empty field, becomes 0.0 and so fails the
        // positive-amount check below; "10.5" passes.
        try {
            amount = Double.parseDouble(amountField.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // An operator id of "0" counts as no selection, just like an empty one.
        if (FormFields.trimmedTextEquals(operatorIdView, "") || FormFields.trimmedTextEquals(operatorIdView, "0")) {
            isValidated = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (FormFields.trimmedTextEquals(stdCodeField, "")) {
            isValidated = false;
            stdCodeField.setError(getResources().getString(R.string.please_enter_std_code));
            stdCodeField.requestFocus();
        } else if (FormFields.trimmedTextEquals(landlineNumberField, "")) {
            isValidated = false;
            landlineNumberField.setError(getResources().getString(R.string.please_enter_landline_number));
            landlineNumberField.requestFocus();
        } else if (amount.compareTo(0.0) > 0) {
            isValidated = true;
        } else {
            isValidated = false;
            amountField.setError(getResources().getString(R.string.please_enter_amount));
            amountField.requestFocus();
        }

        if (isValidated) {
            Intent intent = new Intent(this, LandlineBillConfirm.class);
            FormFields.putTrimmedExtra(operatorField, intent, "Operator");
            FormFields.putTrimmedExtra(stdCodeField, intent, "STDCode");
            FormFields.putTrimmedExtra(landlineNumberField, intent, "LandlineNumber");
            FormFields.putTrimmedExtra(amountField, intent, "Amount");
            FormFields.putTrimmedExtra(accountNumberField, intent, "AccountNumber");
            FormFields.putTrimmedExtra(operatorIdView, intent, "OperatorID");

            // The icon is taken from the operators list by the selected id and sent as bytes; the
            // confirm screen turns it back into a Bitmap.
            Bitmap operatorImage = AppUtils.getOperatorImage(operatorIdView.getText().toString(), operators);
            intent.putExtra("OperatorImage", AppUtils.bitmapToBytes(operatorImage));

            startActivityForResult(intent, 6001);
        }
    }

    /**
     * Clears the layout and adds one view per record, with a divider before every row except the
     * first. Each record map supplies recharge_id, operator_id, operator_image, number, amount,
     * date and status.
     */
    @Override
    public void onList(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dividerView = inflater.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View rechargeView = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = rechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = rechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = rechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = rechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = rechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeDetails = list.get(i);
            String rechargeID = rechargeDetails.get("recharge_id");
            String operator_id = rechargeDetails.get("operator_id");
            AppUtils.loadBannerImage(this, ivOperator, rechargeDetails.get("operator_image"));
            tvNumber.setText(rechargeDetails.get("number"));

            tvRechargeAmount.setText(rechargeDetails.get("amount"));

            tvRechargeDate.setText(rechargeDetails.get("date"));
            String status = rechargeDetails.get("status");
            // Each known TransactionStatus gets its own colour and label; a status matching none
            // of them leaves tvStatus at its layout defaults.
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

            // The click handler receives the row's status and recharge id, so each row opens its
            // own recharge.
            rechargeView.setOnClickListener(new LandlineHistoryListener(Landline.this, status, rechargeID));
            ViewUtils.applyClickEffect(rechargeView);

            recentRechargeLayout.addView(rechargeView);
        }
    }

    @Override
    public void onValue(String balance) {
        // walletBalanceView is looked up in onResume, just before the balance request is sent.
        walletBalanceView.setText(balance);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    /**
     * Same picker launch as tapping the operator field, under the same request code 9876.
     */
    public void onChangeOperatorClick(View view) {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Landline");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onResume() {
        // The balance is fetched again each time the screen returns to the foreground, for example
        // after coming back from AddMoneyOptions.
        super.onResume();
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new RequestHandler(this, this, this, false, 6).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
