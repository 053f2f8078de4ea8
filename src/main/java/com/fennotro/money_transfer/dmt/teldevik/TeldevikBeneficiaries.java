/*
 * Screen listing a remitter's beneficiaries, with search, add, select, verify and delete. The
 * remitter's name, mobile and limit come from intent extras. The mobile shown on screen is used
 * for every request and passed on to the screens this one opens. fetchBeneficiaries loads the list
 * into beneficiaries, and displayBeneficiaries puts it, or a name-filtered copy, into a new
 * BeneficiaryAdapter. The add and verify screens are opened with request code 1111; a RESULT_OK
 * back from them triggers a reload, as does a successful delete reply reaching the adapter.
 */
package com.fennotro.money_transfer.dmt.teldevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.teldevik.data.TeldevikBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeldevikBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public RelativeLayout emptyView;
    public TextView senderNameView, mobileNumberView, limitView;
    public FloatingActionButton addFab;
    /**
     * Full list from the last load; search builds filtered copies from it without changing it.
     */
    public ArrayList<TeldevikBeneficiary> beneficiaries = new ArrayList<>();

    public static final int DEFAULT_CODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_beneficiaries);
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addFab = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        limitView = findViewById(R.id.tvLimit);
        emptyView = findViewById(R.id.empty_view);

        // Tapping anywhere on the collapsed search view expands it.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // Extras are read only when fname is present. Without it, the header views keep their
        // layout text, which fetchBeneficiaries then reads as the mobile number.
        Intent intent = getIntent();
        if (intent.hasExtra("fname")) {
            String fname = intent.getStringExtra("fname");
            String lname = intent.getStringExtra("lname");
            String mobile = intent.getStringExtra("mobile");
            String limit = intent.getStringExtra("limit");

            senderNameView.setText(fname + " " + lname);
            mobileNumberView.setText(mobile);
            limitView.setText(limit);
        }

        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikAddBeneficiary.class);
                // Request code 1111 is checked in onActivityResult to reload after a successful
                // add.
                FormFields.putTrimmedExtra(mobileNumberView, intent, "MobileNumber");
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A non-empty query keeps beneficiaries whose name contains it, ignoring case, so
                // "ab" matches a name containing "AB" or "Ab". An empty query shows the full list
                // again.
                if (s.length() > 0) {
                    ArrayList<TeldevikBeneficiary> result = new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(s.toLowerCase())) {
                            result.add(beneficiary);
                        }
                    }
                    displayBeneficiaries(result);
                } else {
                    displayBeneficiaries(beneficiaries);
                }
                return false;
            }
        });

        // Called last so the mobile number view has been filled from the extras before it is read.
        fetchBeneficiaries();
    }

    /**
     * Reads the mobile number from the header view on each call, so that view must be filled
     * first; the reply goes to this activity's onResult.
     */
    public void fetchBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        String mobileNumber = mobileNumberView.getText().toString().trim();
        params.put("mobile_number", AppUtils.encrypt(mobileNumber));
        new ApiRequestTask(this, this, ApiUrls.TELDEVIK_BENEFICIARY_LIST, params, this, true).send();
    }

    @Override
    public void onResult(String result, boolean isError) {
        // Expects an object with status and message, plus a data array when status is "1". Each
        // entry needs all seven fields; otherwise getString throws and the error is only printed.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                if (status.equals("1")) {
                    JSONArray jsonarray = jsonObject.getJSONArray("data");

                    // Assigned before the loop, so a failing entry leaves beneficiaries holding
                    // only the entries before it, while the list view keeps its previous adapter.
                    beneficiaries = new ArrayList<>();

                    for (int i = 0; i < jsonarray.length(); i++) {
                        jsonObject = jsonarray.getJSONObject(i);

                        String bene_id = jsonObject.getString("bene_id");
                        String bankid = jsonObject.getString("bankid");
                        String bankname = jsonObject.getString("bankname");
                        String name = jsonObject.getString("name");
                        String accno = jsonObject.getString("accno");
                        String ifsc = jsonObject.getString("ifsc");
                        String verified = jsonObject.getString("verified");

                        TeldevikBeneficiary beneficiary = new TeldevikBeneficiary(bene_id, bankid, bankname, name, accno, ifsc, verified);
                        beneficiaries.add(beneficiary);
                    }

                    displayBeneficiaries(beneficiaries);
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter on each call instead of updating the old one; the empty view shows when
     * the given list is empty.
     */
    public void displayBeneficiaries(ArrayList<TeldevikBeneficiary> beneficiaries) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, beneficiaries);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    /**
     * Row adapter that also receives the delete reply, because ConfirmDeleteCallback registers it
     * as the listener. As an inner class it can start activities, read mobileNumberView and reload
     * through the activity.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikBeneficiary> implements ResponseListener {

        public final Context context;
        public final int layoutId;
        public final ArrayList<TeldevikBeneficiary> list;

        public BeneficiaryAdapter(Context context, ArrayList<TeldevikBeneficiary> list) {
            super(context, R.layout.teldevik_beneficiary_view, list);
            this.context = context;
            layoutId = R.layout.teldevik_beneficiary_view;
            this.list = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated every time rather than reusing convertView, so listeners are
            // always set on new views.
            convertView = inflater.inflate(layoutId, null);

            TextView nameView = convertView.findViewById(R.id.tvBeneficiaryName);
            final TextView beneIdView = convertView.findViewById(R.id.tvBeneficiaryID);
            final TextView accountView = convertView.findViewById(R.id.tvAccountNumber);
            final TextView ifscView = convertView.findViewById(R.id.tvIFSCCode);
            final TextView bankView = convertView.findViewById(R.id.tvBank);

            Button selectButton = convertView.findViewById(R.id.btnSelect);
            Button deleteButton = convertView.findViewById(R.id.btnDelete);
            Button verifyButton = convertView.findViewById(R.id.btnVerify);

            final TeldevikBeneficiary beneficiary = list.get(position);

            nameView.setText(beneficiary.getName());
            beneIdView.setText(beneficiary.getBene_id());
            accountView.setText(beneficiary.getAccno());
            ifscView.setText(beneficiary.getIfsc());
            bankView.setText(beneficiary.getBankname());

            // A verified value of "1" hides the verify button; any other value shows it.
            if (beneficiary.getVerified().equals("1")) {
                verifyButton.setVisibility(View.GONE);
            } else {
                verifyButton.setVisibility(View.VISIBLE);
            }

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    FormFields.putTrimmedExtra(mobileNumberView, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            // The delete handler keeps this row's id view and reads the id from it only when the
            // user confirms.
            deleteButton.setOnClickListener(new ConfirmDeleteClickListener(this, beneIdView));

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeldevikBeneficiaries.this, TeldevikVerifyBeneficiary.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    FormFields.putTrimmedExtra(mobileNumberView, intent, "MobileNumber");
                    // Uses 1111 so that a RESULT_OK from verification reloads the list.
                    startActivityForResult(intent, 1111);
                }
            });

            ViewUtils.applyToViews(selectButton, deleteButton, verifyButton);

            return convertView;
        }

        /**
         * Handles the delete reply: the message is toasted either way, and only status "1" reloads
         * from the server. That reload redraws the full list even if a search was active.
         */
        @Override
        public void onResult(String result, boolean isError) {
            if (!isError) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    if (status.equals("1")) {
                        AppUtils.showToast(context, message);
                        fetchBeneficiaries();
                    } else {
                        AppUtils.showToast(context, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Gives ConfirmDeleteClickListener and ConfirmDeleteCallback the activity, which they use
         * for dialogs, strings, the mobile view and as request context.
         */
        final TeldevikBeneficiaries getOuter() {
            return TeldevikBeneficiaries.this;
        }
    }

    /**
     * Only request code 1111 with RESULT_OK reloads, and both the add and verify screens use that
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                fetchBeneficiaries();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
