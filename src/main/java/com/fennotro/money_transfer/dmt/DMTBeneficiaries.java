/*
 * Shows a sender's beneficiaries and how much of the transfer limit is used, for the sender named
 * by the "MobileNumber" and "SenderName" extras. loadBeneficiaries posts the encrypted number, and
 * onResult rebuilds the beneficiaries list, fills the limit figures, and hands the list to
 * showBeneficiaries, which builds a fresh BeneficiaryAdapter each time. Search filters the
 * in-memory list by name without calling the server. Each row can open DMTMoneyTransfer or send a
 * delete, and the add button opens DMTAddBeneficiary with request code 1111. A confirmed delete or
 * a RESULT_OK from the add screen triggers loadBeneficiaries again.
 */
package com.fennotro.money_transfer.dmt;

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

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Beneficiary;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DMTBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addFab;

    public TextView senderNameView, mobileNumberView, availableView, utilizedView, limitView, countView;
    public ProgressBar usageProgress;

    public RelativeLayout emptyView;

    public static final int DEFAULT_POSITION = 0;

    /**
     * Holds the full list from the last response and is replaced on each load. Search builds
     * separate filtered lists, so clearing the query can always restore every row.
     */
    public ArrayList<Beneficiary> beneficiaries = new ArrayList<Beneficiary>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_m_t_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        beneficiaryList = (ListView) findViewById(R.id.lvBeneficiaries);
        addFab = (FloatingActionButton) findViewById(R.id.fabAdd);

        senderNameView = (TextView) findViewById(R.id.tvSenderName);
        mobileNumberView = (TextView) findViewById(R.id.tvMobileNumber);
        availableView = (TextView) findViewById(R.id.tvAvailable);
        utilizedView = (TextView) findViewById(R.id.tvUtilized);
        limitView = (TextView) findViewById(R.id.tvLimit);
        usageProgress = (ProgressBar) findViewById(R.id.progressBarCircle);
        countView = (TextView) findViewById(R.id.tvCount);

        emptyView = (RelativeLayout) findViewById(R.id.empty_view);

        // A click anywhere on the search box expands it, not just a click on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Both extras are needed. If either is missing, no request is made and the header and list
        // stay as the layout defines them.
        if(intent.hasExtra("MobileNumber") && intent.hasExtra("SenderName")) {
            mobileNumberView.setText(intent.getStringExtra("MobileNumber"));
            senderNameView.setText(intent.getStringExtra("SenderName"));
            loadBeneficiaries();
        }

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DMTBeneficiaries.this, DMTAddBeneficiary.class);
                // The number is read back from the header view, trimmed, so the add screen gets
                // exactly what is displayed.
                FormFields.putTrimmedExtra(mobileNumberView, intent, "MobileNumber");
                // 1111 must match the check in onActivityResult, or a successful add would not
                // refresh the list.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is a case-insensitive substring test on the name. For example, "ra"
                // matches both "Ravi" and "Kiran". An empty query shows the full list again.
                if (newText.length() > 0) {
                    ArrayList<Beneficiary> filteredBeneficiaryList = new ArrayList<Beneficiary>();

                    for (int i = 0; i < beneficiaries.size(); i++) {
                        Beneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getBeneficiaryName().toLowerCase().contains(newText.toLowerCase())) {
                            filteredBeneficiaryList.add(beneficiary);
                        }
                    }
                    showBeneficiaries(filteredBeneficiaryList);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK reloads the list. Leaving the add screen by back navigation returns no OK
        // result, so nothing is fetched.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                loadBeneficiaries();
            }
        }
    }

    /**
     * As a non-static inner class, the adapter can reach mobileNumberView, loadBeneficiaries and
     * startActivity on the enclosing activity.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<Beneficiary> implements ResponseListener {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<Beneficiary> items;

        public BeneficiaryAdapter(Context context, ArrayList<Beneficiary> items) {
            super(context, R.layout.beneficiary_view, items);
            this.context = context;
            this.layoutResId = R.layout.beneficiary_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every position, so each row's listeners bind to that
            // position's beneficiary and its own code view.
            View rowView = LayoutInflater.from(context).inflate(this.layoutResId, null);

            TextView name = (TextView) rowView.findViewById(R.id.tvBeneficiaryName);
            TextView code = (TextView) rowView.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumber = (TextView) rowView.findViewById(R.id.tvAccountNumber);
            TextView ifsc = (TextView) rowView.findViewById(R.id.tvIFSCCode);
            TextView bank = (TextView) rowView.findViewById(R.id.tvBank);
            Button btnSelect = (Button) rowView.findViewById(R.id.btnSelect);
            Button btnDelete = (Button) rowView.findViewById(R.id.btnDelete);

            Beneficiary beneficiary = items.get(position);

            name.setText(beneficiary.getBeneficiaryName());
            code.setText(beneficiary.getBeneficiaryCode());
            accountNumber.setText(beneficiary.getAccountNumber());
            ifsc.setText(beneficiary.getIFSC());
            bank.setText(beneficiary.getBankname());

            btnSelect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DMTBeneficiaries.this, DMTMoneyTransfer.class);
                    // The selected Beneficiary travels to the transfer screen as the "Beneficiary"
                    // extra, alongside the sender's number.
                    intent.putExtra("Beneficiary", beneficiary);
                    FormFields.putTrimmedExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HashMap<String, String> user_data = new HashMap<>();
                    FormFields.putEncryptedText(mobileNumberView, user_data, "mobile_number");
                    // The beneficiary code is read back from this row's code view, which was set
                    // from the same item just above.
                    user_data.put("code", AppUtils.encrypt(code.getText().toString().trim()));

                    // The adapter is the listener here, so delete replies go to its onResult and
                    // not to the activity's onResult.
                    ApiRequestTask volleyRequest = new ApiRequestTask(DMTBeneficiaries.this, DMTBeneficiaries.this, ApiUrls.DELETE_BENEFICIARY, user_data, BeneficiaryAdapter.this, true);
                    volleyRequest.send();
                }
            });

            ViewUtils.setupButtons(btnDelete, btnSelect);

            return rowView;
        }

        /**
         * The message is shown as a toast for every status when flag is false. Only the deleted
         * status triggers a reload. A parse failure prints the stack trace and leaves the list as
         * it was.
         */
        @Override
        public void onResult(String result, boolean flag) {
            if(!flag) {
                try {
                    JSONObject jsonObj =  new JSONObject(result);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");
                    AppUtils.showToast(context, message);

                    if (status.equals(ResponseCodes.BENEFICIARY_DELETED.toString())) {
                        loadBeneficiaries();
                    } else if(status.equals(ResponseCodes.BENEFICIARY_NOT_DELETED.toString())) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * The number is taken from mobileNumberView, so this must run after onCreate has filled that
     * view from the intent.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> user_data = new HashMap<>();
        user_data.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));
        ApiRequestTask volleyRequest = new ApiRequestTask(DMTBeneficiaries.this, DMTBeneficiaries.this, ApiUrls.BENEFICIARY_LIST, user_data, DMTBeneficiaries.this, true);
        volleyRequest.send();
    }

    @Override
    public void onResult(String result, boolean flag) {
        if(!flag) {
            // The list is reset before parsing. If a row is missing a key, the rows parsed before
            // it are still shown. If the "sender" object fails, an empty list is shown.
            beneficiaries = new ArrayList<Beneficiary>();
            try {
                JSONObject jsonObj =  new JSONObject(result);

                JSONObject sender = jsonObj.getJSONObject("sender");
                String balance = sender.getString("balance");
                String max_limit = sender.getString("max_limit");

                BigDecimal currentBalance = BigDecimal.ZERO;
                BigDecimal limit = BigDecimal.ZERO;

                // A blank or non-numeric balance is treated as zero instead of aborting the whole
                // response.
                try {
                    currentBalance = new BigDecimal(balance.trim());
                } catch (Exception e) {
                    currentBalance = BigDecimal.ZERO;
                }

                try {
                    limit = new BigDecimal(max_limit.trim());
                } catch (Exception e) {
                    limit = BigDecimal.ZERO;
                }

                // For example, a limit of 25000 with a balance of 18750 gives a utilized amount of
                // 6250.
                BigDecimal utilized = limit.subtract(currentBalance);
                // Share of the limit already used; a zero limit counts as nothing used
                BigDecimal utilizationFactor = limit.signum() == 0 ? BigDecimal.ZERO : utilized.divide(limit, 4, RoundingMode.HALF_UP);
                // Continuing the example, 6250/25000 gives 0.2500, which becomes 25 percent. A
                // factor of 0.12345 rounds to 0.1235, then 12.35, and intValue truncates that to
                // 12.
                int percentage = utilizationFactor.multiply(new BigDecimal(100)).intValue();

                usageProgress.setProgress(percentage);
                countView.setText(percentage + "%");
                // stripTrailingZeros with toPlainString turns "18750.00" into "18750" and avoids
                // the exponent form, such as "1.875E+4", that toString could produce.
                availableView.setText(currentBalance.stripTrailingZeros().toPlainString());
                limitView.setText(limit.stripTrailingZeros().toPlainString());
                utilizedView.setText(utilized.stripTrailingZeros().toPlainString());

                // Rows sit under "beneficiary" then "Beneficiary", and all six keys must be
                // present. getString throws on a missing key, which stops the rows that follow.
                JSONObject beneficiary = jsonObj.getJSONObject("beneficiary");
                JSONArray beneficiaryList = beneficiary.getJSONArray("Beneficiary");

                for(int i = 0; i < beneficiaryList.length(); i++) {
                    JSONObject row = beneficiaryList.getJSONObject(i);

                    String beneCode = row.getString("BeneficiaryCode");
                    String beneName = row.getString("BeneficiaryName");
                    String accountNumber = row.getString("AccountNumber");
                    String accountType = row.getString("AccountType");
                    String ifsc = row.getString("IFSC");
                    String bank = row.getString("Bankname");

                    Beneficiary newBeneficiary = new Beneficiary(beneCode, beneName, accountNumber, accountType, ifsc, bank);

                    beneficiaries.add(newBeneficiary);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, so the list and empty view always reflect what was
            // parsed.
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * A new adapter replaces the old one on each call. The empty view appears whenever the given
     * list has no rows, including a search with no matches.
     */
    public final void showBeneficiaries(ArrayList<Beneficiary> beneficiaries) {
        BeneficiaryAdapter beneficiaryAdapter = new BeneficiaryAdapter(DMTBeneficiaries.this, beneficiaries);
        beneficiaryList.setAdapter(beneficiaryAdapter);
        beneficiaryList.setEmptyView(emptyView);
    }

}
