/*
 * Shows the current user's AEPS beneficiaries in a searchable list. onCreate wires the views and
 * calls loadBeneficiaries, which posts the user's encrypted mobile number. The JSON array reply
 * arrives in onResult, is parsed into the beneficiaries field and is passed to
 * displayBeneficiaries, which builds a new BeneficiaryAdapter on each call. Search text filters
 * that field by name without changing it. Coming back from the add or edit screen with request
 * code 1111 and RESULT_OK reloads the list, and so does a successful delete reply handled by the
 * adapter.
 */
package com.fennotro.money_transfer.aeps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AEPSBeneficiary;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.eko.EkoAEPSAddBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import dialog.ActionHost;
import dialog.ConfirmDialog;
import dialogmodel.DialogButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class AEPSBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public FloatingActionButton addButton;
    /**
     * Holds the last full list parsed from the server. Search results go into separate lists, so
     * clearing the query can show this one again.
     */
    public ArrayList<AEPSBeneficiary> beneficiaries = new ArrayList<>();
    public RelativeLayout emptyView;

    /**
     * Parses only when status is false. The list is replaced rather than appended to, so a reload
     * never duplicates rows. Each element must carry name, ifsc, account, recipient_id, status and
     * bank_code, or getString throws.
     */
    @Override
    public final void onResult(String result, boolean status) {
        if (!status) {
            beneficiaries = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String beneficiaryName = jsonObject.getString("name");
                    String ifscCode = jsonObject.getString("ifsc");
                    String accountNo = jsonObject.getString("account");
                    String beneficiaryID = jsonObject.getString("recipient_id");
                    String recipientStatus = jsonObject.getString("status");
                    String bankCode = jsonObject.getString("bank_code");
                    // The element's whole JSON text is kept inside the beneficiary next to the
                    // fields read out of it.
                    String cd = jsonObject.toString();

                    AEPSBeneficiary beneficiary = new AEPSBeneficiary(beneficiaryID, beneficiaryName, accountNo, ifscCode, cd, bankCode, recipientStatus);
                    beneficiaries.add(beneficiary);
                }
            } catch (Exception e) {
                // If the reply is not an array or an element lacks a key, parsing stops there.
                // Rows read before the failure stay in the list and a generic error toast is
                // shown.
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.error_msg));
            }
            // Runs after both success and failure, so a partly parsed or empty list is still
            // shown. An empty list shows emptyView.
            displayBeneficiaries(beneficiaries);
        }
    }

    /**
     * The activity is passed as the ResponseListener, so the reply is handled by onResult above.
     * This needs AppUtils.currentUser to be set.
     */
    public final void loadBeneficiaries() {
        HashMap<String, String> jsonParams = new HashMap<>();
        String url = ApiUrls.beneficiariesUrl;
        jsonParams.put("mobile_number", AppUtils.encrypt(AppUtils.currentUser.getMobile()));
        new ApiRequestTask(this, this, url, jsonParams, this, true).send();
    }

    /**
     * A new adapter is built on every call instead of updating the old one. setEmptyView shows
     * emptyView in place of the list when the list has zero rows.
     */
    public final void displayBeneficiaries(ArrayList<AEPSBeneficiary> beneficiaryList) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(AEPSBeneficiaries.this, beneficiaryList);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1111 is shared by the add button and the row edit button, so success from either
        // screen reloads from the server.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_a_e_p_s_beneficiaries);

        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = (SearchView) findViewById(R.id.txtSearch);
        listView = (ListView) findViewById(R.id.lvBeneficiaries);
        addButton = (FloatingActionButton) findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the search view expands it, not only on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AEPSBeneficiaries.this, EkoAEPSAddBeneficiary.class);
                startActivityForResult(i, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching ignores case and uses contains. For example, "ra" matches both "Ravi
                // Kumar" and "Sara". An empty query shows the full list again.
                if (newText.length() > 0) {
                    // Search
                    ArrayList<AEPSBeneficiary> searched = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        AEPSBeneficiary beneficiary = beneficiaries.get(i);
                        String beneficiaryName = beneficiary.getBeneficiary_name().toLowerCase();
                        if (beneficiaryName.contains(newText.toLowerCase())) {
                            searched.add(beneficiary);
                        }
                    }
                    displayBeneficiaries(searched);
                } else {
                    displayBeneficiaries(beneficiaries);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

        loadBeneficiaries();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds one row per beneficiary and also receives the reply to a delete request sent from a
     * row.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<AEPSBeneficiary> implements ResponseListener {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<AEPSBeneficiary> items;
        public BeneficiaryAdapter(Context context, ArrayList<AEPSBeneficiary> items) {
            super(context, R.layout.aeps_beneficiary_view, items);
            this.context = context;
            this.layoutResourceId = R.layout.aeps_beneficiary_view;
            this.items = items;
        }

        /**
         * Only result "1" reloads the activity's list, after a success toast. "2" shows a failure
         * toast, and any other value is ignored without a message.
         */
        @Override
        public final void onResult(String result, boolean status) {
            if (!status) {
                if(result.equals("1")) {
                    AppUtils.showToast(context, getResources().getString(R.string.beneficiary_deleted_successfully));
                    loadBeneficiaries();
                } else if(result.equals("2")) {
                    AppUtils.showToast(context, getResources().getString(R.string.failed_to_delete_beneficiary));
                }
            }
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is not reused, so every row is
            // built from scratch with fresh listeners.
            View itemView = inflater.inflate(layoutResourceId, null);

            TextView txtBeneficiaryName = itemView.findViewById(R.id.tvBeneficiaryName);
            TextView txtBankName = itemView.findViewById(R.id.tvBank);
            TextView txtAccountNumber = itemView.findViewById(R.id.tvAccountNumber);
            TextView txtIFSCCode = itemView.findViewById(R.id.tvIFSCCode);
            Button btnTransfer = itemView.findViewById(R.id.btnTransfer);
            ImageView btnEdit = itemView.findViewById(R.id.btnEdit);
            ImageView btnDelete = itemView.findViewById(R.id.btnDelete);
            LinearLayout bankLayout = itemView.findViewById(R.id.bankLayout);
            TextView txtContactSupport = itemView.findViewById(R.id.tvContactSupport);
            LinearLayout ifscLayout = itemView.findViewById(R.id.ifscLayout);
            TextView txtAccountNumberLabel = itemView.findViewById(R.id.accountNumberLabel);

            // Edit, delete and the bank row start hidden. The contact-support text appears only
            // for status "3", below.
            txtContactSupport.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);

            final AEPSBeneficiary beneficiary = items.get(position);
            txtBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            txtBankName.setText(beneficiary.getBank_name());
            txtAccountNumber.setText(beneficiary.getAccount_number());
            txtIFSCCode.setText(beneficiary.getIfsc_code());

            // Status "3" disables the transfer button and restyles it as pending. Every other
            // status gets an enabled transfer button.
            if (beneficiary.getStatus().equals("3")) {
                btnTransfer.setEnabled(false);
                btnTransfer.setBackgroundColor(ContextCompat.getColor(context, R.color.yellow));
                btnTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_access_time_yellow_24, 0, 0,0);
                btnTransfer.setText(R.string.pending);
                txtContactSupport.setVisibility(View.VISIBLE);
            } else {
                btnTransfer.setEnabled(true);
                btnTransfer.setBackgroundColor(ContextCompat.getColor(context, R.color.color_1));
                btnTransfer.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_forward_24, 0, 0,0);
                btnTransfer.setText(R.string.transfer);
            }

            // The bank name is checked against the literal text "null" as well as the empty
            // string. Such rows hide the IFSC row and relabel the account number as UPI.
            if(beneficiary.getBank_name().equals("null") || beneficiary.getBank_name().equals("")) {
                bankLayout.setVisibility(View.GONE);
                ifscLayout.setVisibility(View.GONE);
                txtAccountNumberLabel.setText(R.string.upi);
            }

            btnTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSFundTransfer.class);
                    // The whole beneficiary travels as an extra. AEPSFundTransfer reads it back
                    // with getSerializableExtra under the same key.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the add screen in update mode with request code 1111, so a RESULT_OK
                    // return reloads the list.
                    Intent intent = new Intent(AEPSBeneficiaries.this, AEPSAddBeneficiary.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("isUpdate", true);
                    startActivityForResult(intent, 1111);
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String cTitle = getResources().getString(R.string.confirmation);
                    String cDisplayMessage = getResources().getString(R.string.are_you_sure_you_want_to_delete);
                    String cPositiveButtonTitle = getResources().getString(R.string.delete);
                    // The dialog is dismissed first, then the beneficiary's encrypted id is
                    // posted. The adapter is passed as the listener, so its onResult above handles
                    // the reply.
                    DialogButton confirmButton = new DialogButton(cPositiveButtonTitle, R.drawable.ic_baseline_delete_24, new ActionHost.DialogButtonListener() {
                        @Override
                        public void onClick(ActionHost confirmDialog) {
                            confirmDialog.dismiss();
                            HashMap<String, String> jsonParams = new HashMap<>();
                            String url = ApiUrls.deleteBeneficiaryUrl;
                            jsonParams.put("id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));

                            new ApiRequestTask(context, AEPSBeneficiaries.this, url, jsonParams, BeneficiaryAdapter.this, true).send();
                        }
                    });
                    String cNegativeButtonTitle = getResources().getString(R.string.cancel);
                    DialogButton cancelButton = new DialogButton(cNegativeButtonTitle, R.drawable.ic_baseline_close_24, new ActionHost.DialogButtonListener() {
                        @Override
                        public void onClick(ActionHost confirmDialog) {
                            confirmDialog.dismiss();
                        }
                    });
                    new ConfirmDialog(AEPSBeneficiaries.this, cTitle, cDisplayMessage, false, confirmButton, cancelButton).show();
                }
            });

            ViewUtils.applyFeedback(btnTransfer, btnEdit, btnDelete);
            return itemView;
        }
    }
}
