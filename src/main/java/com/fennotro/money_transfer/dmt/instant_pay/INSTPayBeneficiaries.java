/*
 * Shows a remitter's beneficiaries with their transfer limits and lets the user search them by
 * name, add new ones, pick one to send money to, or delete one. onCreate reads the remitter
 * details from the launching intent, shows the limits and asks the server for the current list.
 * The reply arrives in onResult, which parses it, filters it by bank or UPI mode and hands it to
 * showBeneficiaries. Each refresh builds a new BeneficiaryAdapter. Its delete flow runs through
 * DeleteClickListener and ConfirmDeleteListener and ends in the adapter's onResult, which calls
 * fetchBeneficiaries again.
 */
package com.fennotro.money_transfer.dmt.instant_pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.instant_pay.data.INSTPayBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import remitter.RemitterResponseListener;

public class INSTPayBeneficiaries extends AppCompatActivity implements RemitterResponseListener, ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public TextView mobileNumberView;
    public static final int DEFAULT_CODE = 0;

    public FloatingActionButton addButton;
    public TextView limitView, availableView, utilizedView, countView;
    public TextView senderNameView;
    /**
     * Full unfiltered list; search filters from it, and every refresh replaces it.
     */
    public ArrayList<INSTPayBeneficiary> beneficiaries = new ArrayList<>();
    /**
     * Forwarded to the add-beneficiary screen; stays empty if the launching intent lacks the
     * required extras.
     */
    public String remitterId = "";
    public RelativeLayout emptyView;
    /**
     * Mode flags from the intent: bank mode keeps only entries with a bank, UPI mode keeps only
     * entries without one, and with both false every entry is kept.
     */
    public Boolean bankMoneyTransfer = false, upiMoneyTransfer = false;
    public ProgressBar progressBar;

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instpay_beneficiaries);


        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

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

        // Tapping anywhere on the collapsed search view expands it.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All nine extras must be present; if any is missing, none of this block runs, so no
        // limits are shown and no fetch is started.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("total") &&
                intent.hasExtra("consumed") && intent.hasExtra("remaining") &&
                intent.hasExtra("beneficiaryList") && intent.hasExtra("imps") &&
                intent.hasExtra("neft") && intent.hasExtra("remitter_id")) {

            String remitterName = intent.getStringExtra("name");
            String remitterMobile = intent.getStringExtra("mobile");
            String totalLimit = intent.getStringExtra("total");
            String utilizedLimit = intent.getStringExtra("consumed");
            String availableLimit = intent.getStringExtra("remaining");
            // This list is kept for search but not shown here; what appears on screen comes from
            // the fetch below.
            beneficiaries = (ArrayList<INSTPayBeneficiary>) intent.getSerializableExtra("beneficiaryList");
            String impsStatus = intent.getStringExtra("imps");
            String neftStatus = intent.getStringExtra("neft");
            remitterId = intent.getStringExtra("remitter_id");

            senderNameView.setText(remitterName);
            mobileNumberView.setText(remitterMobile);
            updateLimits(availableLimit, totalLimit, utilizedLimit);

            // The fetch starts before the bank_mt and upi_mt flags are read; onResult filters with
            // whatever values the flags hold when the reply is handled.
            fetchBeneficiaries();
            if (intent.hasExtra("bank_mt") && intent.hasExtra("upi_mt")) {
                bankMoneyTransfer = intent.getBooleanExtra("bank_mt", false);
                upiMoneyTransfer = intent.getBooleanExtra("upi_mt", false);

            }
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(INSTPayBeneficiaries.this, INSTPayAddBeneficiary.class);
                addIntent.putExtra("RemitterID", remitterId);
                FormFields.putTrimmedExtra(mobileNumberView, addIntent, "MobileNumber");
                addIntent.putExtra("bank_mt", bankMoneyTransfer);
                addIntent.putExtra("upi_mt", upiMoneyTransfer);
                // Request code 1111 makes onActivityResult refetch the list when the add screen
                // returns RESULT_OK.
                startActivityForResult(addIntent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Non-empty text keeps entries whose name contains it, ignoring case; for example
                // "ra" keeps "Prakash" but not "Sunil". Clearing the text shows the full list
                // again.
                if (newText.length() > 0) {
                    ArrayList<INSTPayBeneficiary> filteredBeneficiaries = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        INSTPayBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getBene_name().toLowerCase().contains(newText.toLowerCase())) {
                            filteredBeneficiaries.add(beneficiary);
                        }
                    }
                    showBeneficiaries(filteredBeneficiaries);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so this means RESULT_OK from either request code 1111 or 1234;
        // any other code or result is ignored.
        if (requestCode == 1234 && resultCode == RESULT_OK || requestCode == 1111 && resultCode == RESULT_OK) {
            fetchBeneficiaries();
        }
    }

    /**
     * Sends the trimmed, encrypted mobile number shown on screen; the activity is its own response
     * listener, so the list arrives in onResult.
     */
    public void fetchBeneficiaries() {
        HashMap<String, String> data = new HashMap<>();
        data.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));

        ApiRequestTask request = new ApiRequestTask(this, this, ApiUrls.FETCH_BENEFICIARIES_URL, data,
                this, Boolean.TRUE);
        request.send();
    }

    /**
     * Takes the three limits as text in the order remaining, total, utilized. Each value that is
     * null or not a number becomes zero on its own, so one bad value does not blank the others.
     */
    @SuppressLint("SetTextI18n")
    public void updateLimits(String remainingLimit, String totalLimit, String utilizedLimit) {
        try {
            BigDecimal remaining, utilized, total;

            try {
                remaining = new BigDecimal(remainingLimit.trim());
            } catch (Exception e) {
                remaining = BigDecimal.ZERO;
            }

            try {
                utilized = new BigDecimal(utilizedLimit.trim());
            } catch (Exception e) {
                utilized = BigDecimal.ZERO;
            }

            try {
                total = new BigDecimal(totalLimit.trim());
            } catch (Exception e) {
                total = BigDecimal.ZERO;
            }

            // Example: utilized "250.00", total "1000.00" gives 0.25 at scale 2, times 100 gives
            // 25, shown as "25%". A zero total shows as zero percent.
            BigDecimal progress = total.signum() == 0 ? BigDecimal.ZERO : utilized.divide(total, 2, RoundingMode.HALF_UP)
                    .multiply(new BigDecimal(100));
            // The division keeps two decimals, so the percent is a whole number: 1 of 3 gives
            // 0.33, shown as "33%". Utilized above total gives more than 100, such as "150%" for
            // 1500 of 1000.
            progressBar.setProgress(progress.intValue());
            countView.setText(progress.intValue() + "%");
            // Trailing zeros are dropped without scientific notation: "1000.00" shows as "1000"
            // and "250.50" as "250.5".
            availableView.setText(remaining.stripTrailingZeros().toPlainString());
            limitView.setText(total.stripTrailingZeros().toPlainString());
            utilizedView.setText(utilized.stripTrailingZeros().toPlainString());

        } catch (Exception e) {
            // Any other failure, such as a missing view, is only logged.
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // An error leaves the current list and adapter as they are.
        if (!isError) {
            try {
                // The field is replaced before parsing. If parsing fails partway, it keeps only
                // the entries read so far while the screen still shows the earlier adapter.
                beneficiaries = new ArrayList<>();

                // The reply must be a JSON array of objects, and each object must carry all nine
                // keys read below, since a missing key throws and stops the whole refresh.
                JSONArray json = new JSONArray(result);

                for (int i = 0; i < json.length(); i++) {
                    JSONObject object = json.getJSONObject(i);

                    String ID = object.getString("id");
                    String customerId = object.getString("customer_id");
                    String beneficiaryName = object.getString("bene_name");
                    String accountNumber = object.getString("account_number");
                    String ifsc = object.getString("ifsc");
                    String bank = object.getString("bank");
                    String beneMobile = object.getString("customer_mobile");
                    String senderMobile = object.getString("sender_mobile");
                    String status = object.getString("status");

                    INSTPayBeneficiary beneficiary = new INSTPayBeneficiary(ID, beneficiaryName, beneMobile,
                            accountNumber, bank, status, ifsc);

                    // Bank mode is checked first, so it wins if both flags are true; the text
                    // "null" and an empty string both count as no bank.
                    if (bankMoneyTransfer) {
                        if (!beneficiary.getBank().equals("null") && !beneficiary.getBank().equals("")) {
                            beneficiaries.add(beneficiary);
                        }
                    } else if (upiMoneyTransfer) {
                        if (beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                            beneficiaries.add(beneficiary);
                        }
                    } else {
                        beneficiaries.add(beneficiary);
                    }
                }

                // The list is shown even when filtering leaves it empty, in which case the empty
                // view appears.
                showBeneficiaries(beneficiaries);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter over the given list on each call; setEmptyView makes the list view show
     * emptyView instead when that list has no items.
     */
    public void showBeneficiaries(ArrayList<INSTPayBeneficiary> beneficiariesList) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(INSTPayBeneficiaries.this,
                beneficiariesList);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public void onRemitterLoaded(String code, String remitterId, String status, String remitterName, String remitterMobile, String totalLimit, String utilizedLimit, String availableLimit, ArrayList<INSTPayBeneficiary> beneficiaryList, String impsStatus, String neftStatus) {
        // Only a found remitter with status "1" updates the screen. The list arrives already
        // built, so the bank and UPI filter from onResult is not applied here.
        if (code.equals(ResultCodes.REMITTER_FOUND.toString()) && status.equals("1")) {
            beneficiaries = beneficiaryList;
            updateLimits(availableLimit, totalLimit, utilizedLimit);
            showBeneficiaries(beneficiaries);
        }
    }

    /**
     * An inner class, so each row can reach the activity through getOuter, both to start screens
     * and to call fetchBeneficiaries after a delete; it is also the response listener for delete
     * requests.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<INSTPayBeneficiary> implements ResponseListener {

        public final ArrayList<INSTPayBeneficiary> beneficiaries;
        public final Context context;
        public final int layoutRes;
        /**
         * Set by ConfirmDeleteListener to the id of the beneficiary being deleted.
         */
        public String selectedBeneficiaryId = "";

        public BeneficiaryAdapter(Context context, ArrayList<INSTPayBeneficiary> beneficiaries) {
            super(context, R.layout.inst_pay_beneficiary_view, beneficiaries);
            this.context = context;
            this.layoutRes = R.layout.inst_pay_beneficiary_view;
            this.beneficiaries = beneficiaries;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            LayoutInflater inflator = LayoutInflater.from(context);
            // A fresh row is inflated on every call, so views hidden for a UPI entry never carry
            // over to a bank entry, since nothing here sets them visible again.
            contentView = inflator.inflate(layoutRes, null);

            TextView nameView = contentView.findViewById(R.id.tvBeneficiaryName);
            TextView codeView = contentView.findViewById(R.id.tvBeneficiaryCode);
            TextView accountView = contentView.findViewById(R.id.tvAccountNumber);
            TextView ifscView = contentView.findViewById(R.id.tvIFSCCode);
            TextView bankView = contentView.findViewById(R.id.tvBank);
            Button selectButton = contentView.findViewById(R.id.btnSelect);
            Button deleteButton = contentView.findViewById(R.id.btnDelete);
            TextView mobileView = contentView.findViewById(R.id.tvBeneficiaryMobile);
            LinearLayout bankLayout = contentView.findViewById(R.id.bankLayout);
            LinearLayout ifscLayout = contentView.findViewById(R.id.ifscLayout);
            TextView accountLabel = contentView.findViewById(R.id.accountNumberLabel);
            TextView upiMsg = contentView.findViewById(R.id.tvUPIMsg);

            INSTPayBeneficiary beneficiary = beneficiaries.get(position);

            upiMsg.setVisibility(View.GONE);

            // Entries with no bank, either "null" or empty, are shown as UPI: the bank and IFSC
            // rows are hidden and the account label reads as UPI.
            if(beneficiary.getBank().equals("null") || beneficiary.getBank().equals("")) {
                bankLayout.setVisibility(View.GONE);
                ifscLayout.setVisibility(View.GONE);
                accountLabel.setText(R.string.upi);
            }

            nameView.setText(beneficiary.getBene_name());
            // The id sits in this view because DeleteClickListener reads it back from here when a
            // delete is confirmed.
            codeView.setText(beneficiary.getBeneficiary_id());
            accountView.setText(beneficiary.getAccount());
            ifscView.setText(beneficiary.getIfsc());
            bankView.setText(beneficiary.getBank());
            mobileView.setText(beneficiary.getBene_mobile());

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(getOuter(), INSTPayMoneyTransfer.class);
                    // The chosen beneficiary object travels with the intent, along with the
                    // trimmed remitter mobile number.
                    intent1.putExtra("Beneficiary", beneficiary);
                    FormFields.putTrimmedExtra(getOuter().mobileNumberView, intent1, "MobileNumber");
                    getOuter().startActivity(intent1);
                }
            });

            // Each row gets its own listener, bound to its own id view.
            deleteButton.setOnClickListener(new DeleteClickListener(this, codeView));

            ViewUtils.matchButtonWidths(deleteButton, selectButton);

            return contentView;
        }

        INSTPayBeneficiaries getOuter() {
            return INSTPayBeneficiaries.this;
        }

        @Override
        public void onResult(String result, boolean isError) {
            if (!isError) {
                // Result "1" means deleted and triggers a refetch, and "2" shows a failure
                // message; any other text, or an error, shows nothing.
                if (result.equals("1")) {
                    AppUtils.showToast(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                    fetchBeneficiaries();
                } else if (result.equals("2")) {
                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }
    }
}
