/*
 * Shows a sender's saved payout beneficiaries and their transfer limit usage, and lets the user
 * filter, select, add, enable, disable, delete and verify them. The list comes either ready-made
 * from the launching intent, together with the limit extras, or from a list request whose JSON
 * reply onResult parses into beneficiaries and limits. Row buttons in the inner adapter send
 * status or verify requests and handle the replies in the adapter's own onResult, using
 * currentAction to tell the two kinds apart. Child screens report back through onActivityResult by
 * request code, which either refetches the list, replaces it, or opens the verified-details
 * dialog.
 */
package com.fennotro.money_transfer.dmt.go_processing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.go_processing.data.GPBeneficiary;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPBeneficiaries extends AppCompatActivity implements ResponseListener {
    public static final int DEFAULT_POSITION = 0;
    /**
     * Full, unfiltered list that the search filter always reads from. It is replaced, not mutated,
     * by each fetch or by each list returned from another screen.
     */
    public ArrayList<GPBeneficiary> beneficiaries = new ArrayList<>();
    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addButton;
    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    public ProgressBar progressBar;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g_p_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);

        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableView = findViewById(R.id.tvAvailable);
        utilizedView = findViewById(R.id.tvUtilized);
        limitView = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        countView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        // Clicking anywhere on the collapsed search view expands it, so the query field opens
        // without the user having to hit the search icon itself.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        // Nothing loads without a MobileNumber extra. If all four limit extras are also present,
        // the limits and list come straight from the intent and no request is sent. If any one of
        // them is missing, the list is fetched from the server for that number.
        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            if(intent.hasExtra("user_name") && intent.hasExtra("remaining_limit") && intent.hasExtra("total_limit") && intent.hasExtra("consume_limit")){
                updateLimits(intent.getStringExtra("user_name"), intent.getStringExtra("remaining_limit"), intent.getStringExtra("total_limit"), intent.getStringExtra("consume_limit"));
                // Unchecked cast of the serialized list passed under "BeneficiaryList", the same
                // extra that onActivityResult reads for request code 200.
                beneficiaries = (ArrayList<GPBeneficiary>) intent.getSerializableExtra("BeneficiaryList");
                showBeneficiaries(beneficiaries);
            }else {
                fetchBeneficiaries();
            }
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GPBeneficiaries.this, GPAddBeneficiary.class);
                // The sender number is always read back from this view's text, so the view acts as
                // the stored number for every later request and every child screen.
                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                // Request code 1111 with RESULT_OK makes onActivityResult refetch the list so the
                // new beneficiary appears.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // happens as the user types instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test on the name, always run against
                // the full list, so both narrowing and widening the query work. For example "ra"
                // matches "Ravi" and "Sara". An empty query restores the whole list.
                if (newText.length() > 0) {
                    ArrayList<GPBeneficiary> filteredList = new ArrayList<>();

                    for (int i = 0; i < beneficiaries.size(); i++) {
                        GPBeneficiary b = beneficiaries.get(i);
                        if (b.getBeneficiary_name().toLowerCase().contains(newText.toLowerCase())) {
                            filteredList.add(b);
                        }
                    }
                    showBeneficiaries(filteredList);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The Up arrow behaves exactly like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends the encrypted sender number to the list endpoint with this activity as listener, so
     * the reply arrives in the activity's onResult below, not in the adapter's.
     */
    public final void fetchBeneficiaries() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));

        new ApiRequestTask(GPBeneficiaries.this, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_LIST, data, GPBeneficiaries.this, true).send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // Reset before parsing, so on status "2", on the code path, or when parsing fails, the
            // list shown afterwards is empty or holds only the elements parsed before the failure.
            beneficiaries = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(result);

                String status = object.getString("status");
                String message = object.getString("message");

                if (status.equals("1")) {
                    String otp_status = object.getString("otp_status");

                    if(otp_status.equals("1")){
                        String remarks = object.getString("remarks");

                        AppUtils.showToast(GPBeneficiaries.this, remarks);

                        String transactionID = object.getString("trans_id");
                        Intent i = new Intent(GPBeneficiaries.this, GPBeneficiaryVerificationCode.class);
                        i.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                        i.putExtra("TransactionID", transactionID);
                        startActivityForResult(i, 200);
                    }else {
                        AppUtils.showToast(GPBeneficiaries.this, message);

                        // getString throws if any limit key is missing. The catch below then skips
                        // the whole array, and an empty list is shown.
                        updateLimits(object.getString("user_name"), object.getString("remaining_limit"), object.getString("total_limit"), object.getString("consume_limit"));

                        JSONArray array = object.getJSONArray("beneficiary");
                        // Every key listed below is required for each element. A missing key
                        // throws and stops parsing, keeping only the earlier elements.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            GPBeneficiary bank = new GPBeneficiary(
                                    jsonObject.getString("beneficiary_id"),
                                    jsonObject.getString("beneficiary_name"),
                                    jsonObject.getString("beneficiary_type"),
                                    jsonObject.getString("beneficiary_account_no"),
                                    jsonObject.getString("beneficiary_bank_name"),
                                    jsonObject.getString("beneficiary_bank_code"),
                                    jsonObject.getString("beneficiary_ifsc_code"),
                                    jsonObject.getString("is_active"),
                                    jsonObject.getString("is_verified"),
                                    jsonObject.getString("verified_on"),
                                    jsonObject.getString("verification_available"),
                                    jsonObject.getString("delete_available"),
                                    jsonObject.getString("disabled_available"),
                                    jsonObject.getString("enable_available")
                            );
                            beneficiaries.add(bank);
                        }
                    }
                } else if (status.equals("2")) {
                    AppUtils.showToast(GPBeneficiaries.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Rebinds in every non-error case, including failures, so entries from an earlier
            // fetch never stay on screen alongside a failed refresh.
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * Each amount is parsed on its own, and a blank, non-numeric or null string becomes zero,
     * since trim on null throws inside the inner try. The outer try keeps a failing view update
     * from escaping.
     */
    public final void updateLimits(String name, String remaining_limit_value, String total_limit_value, String consume_limit_value) {
        try {
            BigDecimal remainingValue;
            try {
                remainingValue = new BigDecimal(remaining_limit_value.trim());
            } catch (Exception e) {
                remainingValue = BigDecimal.ZERO;
            }

            BigDecimal consumeValue;
            try {
                consumeValue = new BigDecimal(consume_limit_value.trim());
            } catch (Exception e) {
                consumeValue = BigDecimal.ZERO;
            }

            BigDecimal totalValue;
            try {
                totalValue = new BigDecimal(total_limit_value.trim());
            } catch (Exception e) {
                totalValue = BigDecimal.ZERO;
            }

            // Example: consumed 2500 of 10000 gives 0.2500, times 100 gives 25.0000, shown as 25%.
            // intValue truncates, so 1 of 3 gives 33.33 and shows 33%. If the total is zero,
            // the percentage is taken as zero.
            BigDecimal percentageUsed = totalValue.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO : consumeValue
                    .divide(totalValue, 4, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));

            // intValue truncates, and nothing caps the value, so consuming 15000 of 10000 gives
            // 150 and shows "150%".
            int progressValue = percentageUsed.intValue();

            progressBar.setProgress(progressValue);
            countView.setText(progressValue + "%");

            // toPlainString after stripTrailingZeros shows "5000.00" as "5000". With toString it
            // would appear as "5E+3".
            availableView.setText(remainingValue.stripTrailingZeros().toPlainString());
            limitView.setText(totalValue.stripTrailingZeros().toPlainString());
            utilizedView.setText(consumeValue.stripTrailingZeros().toPlainString());

            senderNameView.setText(name);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new adapter on every call, so each filter keystroke or refresh resets the adapter's
     * currentAction to 0. A pending row request still reports to the adapter that sent it, because
     * the listener is fixed when the request is created. The empty view appears whenever the list
     * has no items.
     */
    public final void showBeneficiaries(ArrayList<GPBeneficiary> list) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(GPBeneficiaries.this, list);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1111 (add) and 100 (code screen after a status change) need no extras. A
        // successful result simply reloads the list from the server.
        if ((requestCode == 1111 && resultCode == RESULT_OK) ||
                (requestCode == 100 && resultCode == RESULT_OK)) {
            fetchBeneficiaries();
        } else if (requestCode == 200 && resultCode == RESULT_OK && data != null) {
            updateLimits(data.getStringExtra("user_name"), data.getStringExtra("remaining_limit"), data.getStringExtra("total_limit"), data.getStringExtra("consume_limit"));
            beneficiaries = (ArrayList<GPBeneficiary>) data.getSerializableExtra("BeneficiaryList");
            showBeneficiaries(beneficiaries);
        }else if(requestCode == 300 && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("response");
            try {
                JSONObject object = new JSONObject(result);
                showVerifyDialog(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders one row per beneficiary and sends each row's action request, acting itself as the
     * listener for those replies.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<GPBeneficiary> implements ResponseListener {
        public final int itemLayout;
        public final Context context;
        public final ArrayList<GPBeneficiary> items;
        // Tells which request the next response belongs to
        public Integer currentAction = 0;
        /**
         * ACTION_STATUS covers delete, enable and disable, which share one endpoint and differ
         * only in the encrypted "type" value.
         */
        public final Integer ACTION_STATUS = 1;
        public final Integer ACTION_VERIFY = 2;

        public BeneficiaryAdapter(Context context, ArrayList<GPBeneficiary> items) {
            super(context, R.layout.gp_beneficiary_view, items);
            this.context = context;
            this.itemLayout = R.layout.gp_beneficiary_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call without reusing convertView, so each row's
            // click listeners always bind to the beneficiary at that position.
            View view = LayoutInflater.from(context).inflate(itemLayout, null);

            TextView name = view.findViewById(R.id.tvBeneficiaryName);
            TextView bankCode = view.findViewById(R.id.tvBankCode);
            TextView accountNo = view.findViewById(R.id.tvAccountNumber);
            TextView ifsc = view.findViewById(R.id.tvIFSCCode);
            TextView bankName = view.findViewById(R.id.tvBank);
            Button selectButton = view.findViewById(R.id.btnSelect);
            Button deleteBtn = view.findViewById(R.id.btnDelete);
            TextView status = view.findViewById(R.id.tvStatus);
            Button btnEnable = view.findViewById(R.id.btnEnable);
            Button btnDisable = view.findViewById(R.id.btnDisable);
            Button btnVerify = view.findViewById(R.id.btnVerify);

            GPBeneficiary beneficiary = items.get(position);
            name.setText(beneficiary.getBeneficiary_name());
            bankCode.setText(beneficiary.getBeneficiary_bank_code());
            accountNo.setText(beneficiary.getBeneficiary_account_no());
            ifsc.setText(beneficiary.getBeneficiary_ifsc_code());
            bankName.setText(beneficiary.getBeneficiary_bank_name());

            // Only the exact string "1" counts as true for these flags; any other value hides the
            // matching button. Only active beneficiaries can be selected for a transfer.
            if (beneficiary.getIs_active().equals("1")) {
                status.setText(R.string.active);
                status.setTextColor(ContextCompat.getColor(context, R.color.green));
                selectButton.setVisibility(View.VISIBLE);
            } else {
                status.setText(R.string.inactive);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                selectButton.setVisibility(View.GONE);
            }

            if (beneficiary.getEnable_available().equals("1")) {
                btnEnable.setVisibility(View.VISIBLE);
            } else {
                btnEnable.setVisibility(View.GONE);
            }

            if (beneficiary.getDisabled_available().equals("1")) {
                btnDisable.setVisibility(View.VISIBLE);
            } else {
                btnDisable.setVisibility(View.GONE);
            }

            if (beneficiary.getDelete_available().equals("1")) {
                deleteBtn.setVisibility(View.VISIBLE);
            } else {
                deleteBtn.setVisibility(View.GONE);
            }

            if (beneficiary.getVerification_available().equals("1")) {
                btnVerify.setVisibility(View.VISIBLE);
            } else {
                btnVerify.setVisibility(View.GONE);
            }

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(GPBeneficiaries.this, GPMoneyTransfer.class);
                    // The whole beneficiary object goes to the transfer screen together with the
                    // sender number, so that screen needs no list request of its own.
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                    startActivity(intent);
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before sending so the shared onResult knows which reply shape to parse.
                    // The flag holds only the latest tap, so a reply is read according to
                    // whichever button was pressed last.
                    currentAction = ACTION_STATUS;

                    HashMap<String, String> data = new HashMap<>();
                    data.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
                    data.put("type", AppUtils.encrypt("delete"));
                    data.put("beneficiary_id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));

                    // The delete, enable and disable handlers are identical except for the type
                    // string.
                    new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, data, BeneficiaryAdapter.this, true).send();
                }
            });

            btnEnable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAction = ACTION_STATUS;

                    HashMap<String, String> data = new HashMap<>();
                    data.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
                    data.put("type", AppUtils.encrypt("enable"));
                    data.put("beneficiary_id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));

                    new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, data, BeneficiaryAdapter.this, true).send();
                }
            });

            btnDisable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentAction = ACTION_STATUS;

                    HashMap<String, String> data = new HashMap<>();
                    data.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
                    data.put("type", AppUtils.encrypt("disable"));
                    data.put("beneficiary_id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));

                    new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_BENEFICIARY_STATUS, data, BeneficiaryAdapter.this, true).send();
                }
            });

            btnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The verify request uses its own endpoint and sends no type value.
                    currentAction = ACTION_VERIFY;

                    HashMap<String, String> data = new HashMap<>();
                    data.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
                    data.put("beneficiary_id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));

                    new ApiRequestTask(context, GPBeneficiaries.this, ApiUrls.GP_VERIFY_BENEFICIARY, data, BeneficiaryAdapter.this, true).send();
                }
            });

            ViewUtils.applyButtonEffect(deleteBtn, selectButton, btnEnable, btnDisable);

            return view;
        }

        @Override
        public final void onResult(String result, boolean isError) {
            if (!isError) {
                if (currentAction.compareTo(ACTION_STATUS) == 0) {
                    try {
                        JSONObject object = new JSONObject(result);

                        String status = object.getString("status");
                        String message = object.getString("message");

                        // Success and failure are compared with ResultCodes here, while the verify
                        // branch and the activity compare against the literals "1" and "2".
                        if (status.equals(ResultCodes.successCode.toString())) {
                            String otp_status = object.getString("otp_status");
                            String remarks = object.getString("remarks");

                            AppUtils.showToast(context, remarks);

                            if (otp_status.equals("1")) {
                                String transactionID = object.getString("trans_id");
                                Intent intent = new Intent(context, GPAddBeneficiaryVerificationCode.class);
                                intent.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                intent.putExtra("TransactionID", transactionID);
                                intent.putExtra("isDeleteView", true);
                                startActivityForResult(intent, 100);
                            } else {
                                fetchBeneficiaries();
                            }
                        } else if (status.equals(ResultCodes.failureCode.toString())) {
                            AppUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (currentAction.compareTo(ACTION_VERIFY) == 0) {
                    try {
                        JSONObject object = new JSONObject(result);

                        String status = object.getString("status");
                        String message = object.getString("message");

                        if (status.equals("1")) {
                            // Verify details are nested under "response". A missing key throws,
                            // and the reply is then only printed.
                            JSONObject jsonObject = object.getJSONObject("response");

                            // A missing otp_status counts as "0", so the details dialog opens
                            // directly without a code screen.
                            String otp_status = jsonObject.has("otp_status") ?jsonObject.getString("otp_status"):"0";

                            if (otp_status.equals("1")) {
                                String remarks = jsonObject.getString("remarks");

                                AppUtils.showToast(context, remarks);

                                String transactionID = jsonObject.getString("trans_id");

                                Intent i = new Intent(context, GPVerifyBeneficiaryVerificationCode.class);
                                i.putExtra("MobileNumber", mobileNumberView.getText().toString().trim());
                                i.putExtra("TransactionID", transactionID);
                                // Request code 300 brings the verified details back to
                                // onActivityResult, which shows them in the same dialog.
                                startActivityForResult(i, 300);
                            } else {
                                AppUtils.showToast(context, message);
                                showVerifyDialog(jsonObject);
                            }
                        } else if (status.equals("2")) {
                            AppUtils.showToast(context, message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * All five beneficiary keys are required, and a missing one aborts before any dialog is built.
     * The dialog cannot be cancelled, so OK is the only way out, and OK also refetches the list so
     * the row shows its new verified state.
     */
    public final void showVerifyDialog(JSONObject jsonObject) {
        try {
            String beneficiary_name = jsonObject.getString("beneficiary_name");
            String account_no = jsonObject.getString("beneficiary_account_no");
            String bank_name = jsonObject.getString("beneficiary_bank_name");
            String ifsc_code = jsonObject.getString("beneficiary_ifsc_code");
            String bank_code = jsonObject.getString("beneficiary_bank_code");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);

            View dialogView = LayoutInflater.from(this).inflate(R.layout.verify_beneficiary_dialog, null);

            TextView tvBeneficiaryName = dialogView.findViewById(R.id.tvBeneficiaryName);
            TextView tvBeneficiaryBank = dialogView.findViewById(R.id.tvBeneficiaryBank);
            TextView tvIFSCCode = dialogView.findViewById(R.id.tvIFSCCode);
            TextView tvAccountNumber = dialogView.findViewById(R.id.tvAccountNumber);
            Button btnOK = dialogView.findViewById(R.id.btnOK);

            tvBeneficiaryName.setText(beneficiary_name);
            // Bank code and name are joined with one space, so code "12" with name "City Bank"
            // reads "12 City Bank".
            tvBeneficiaryBank.setText(bank_code + " " + bank_name);
            tvIFSCCode.setText(ifsc_code);
            tvAccountNumber.setText(account_no);

            builder.setView(dialogView);

            AlertDialog dialog = builder.create();
            dialog.show();

            // Setting the listener after show still works because btnOK belongs to the inflated
            // view, which exists before the dialog is shown.
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    fetchBeneficiaries();
                }
            });

            ViewUtils.applyButtonEffect(btnOK);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
