/*
 * Lists the user's AePS beneficiaries and filters them by name as the user types. From here the
 * user can add a beneficiary, upload a beneficiary's documents or start a settlement. The full
 * list is fetched on creation, and again whenever a screen started with request code 1234 returns
 * RESULT_OK; this covers both the add screen and the upload screen. The beneficiaries field holds
 * the last fully parsed list. Search results are separate lists handed to showBeneficiaries, so
 * clearing the query shows the full list again. Each row's Select button sends its beneficiary to
 * TeldevikAEPSSettlement.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.annotation.SuppressLint;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBeneficiary;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ResponseListener, so every BENEFICIARY_LIST reply, whether from onCreate or from a
 * reload, arrives in onResult.
 */
public class TeldevikAEPSBeneficiaries extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView beneficiaryList;
    public FloatingActionButton addButton;
    public RelativeLayout emptyView;
    /**
     * Full list from the last reply that parsed completely; it is empty until then. Search filters
     * read it without changing it.
     */
    public ArrayList<TeldevikAEPSBeneficiary> beneficiaries = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_aepsbeneficiaries);
        getSupportActionBar().setTitle(R.string.beneficiaries);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSAddBeneficiary.class);
                // Request code 1234 is shared with the upload screen, and onActivityResult treats
                // both the same way.
                startActivityForResult(intent, 1234);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matches a case-insensitive substring of the name, so "ram" keeps both "Ramesh"
                // and "SRIRAM". An empty query shows the whole list again.
                if (newText.length() > 0) {
                    ArrayList<TeldevikAEPSBeneficiary> searchResult = new ArrayList<>();
                    // Each keystroke builds a new result list from beneficiaries, so both
                    // narrowing and widening the query work from the full list.
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        TeldevikAEPSBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(newText.toLowerCase())) {
                            searchResult.add(beneficiary);
                        }
                    }
                    showBeneficiaries(searchResult);
                } else {
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });

        HashMap<String, String> dataList = new HashMap<>();
        // The empty map sends no parameters; the reply comes to onResult.
        new ApiRequestTask(this, TeldevikAEPSBeneficiaries.this, ApiUrls.BENEFICIARY_LIST, dataList, TeldevikAEPSBeneficiaries.this, true).send();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK under 1234, from adding a beneficiary or from uploading documents, fetches
        // the whole list again. Other results leave the list as it is.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                HashMap<String, String> dataList = new HashMap<>();
                new ApiRequestTask(this, TeldevikAEPSBeneficiaries.this, ApiUrls.BENEFICIARY_LIST, dataList, TeldevikAEPSBeneficiaries.this, true).send();
            }
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Error replies are ignored, and the list and rows stay unchanged.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");

                // Only status "1" carries a data array; any other status shows the server message
                // instead.
                if (status.equals("1")) {
                    JSONArray bene = jsonObject.getJSONArray("data");
                    // Entries are read into a local list and the field is replaced only after all
                    // parse. If an entry lacks a key, the exception skips showBeneficiaries and the
                    // old rows and list stay as they were.
                    ArrayList<TeldevikAEPSBeneficiary> parsed = new ArrayList<>();
                    for (int i = 0; i < bene.length(); i++) {
                        JSONObject object = bene.getJSONObject(i);
                        String beneId = object.getString("beneid");
                        String bankName = object.getString("bankname");
                        String account = object.getString("account");
                        String ifsc = object.getString("ifsc");
                        String beneName = object.getString("name");
                        String accountType = object.getString("account_type");
                        String verified = object.getString("verified");
                        String Status = object.getString("status");
                        String merchantCode = object.getString("merchantcode");

                        TeldevikAEPSBeneficiary data = new TeldevikAEPSBeneficiary(beneId, bankName, account, ifsc, beneName, accountType, verified, Status, merchantCode);
                        parsed.add(data);
                    }
                    beneficiaries = parsed;
                    showBeneficiaries(beneficiaries);
                } else {
                    AppUtils.showToast(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new adapter is made on each call. setEmptyView makes the list show emptyView when dataList
     * has no rows, for example when the query matches no name.
     */
    public final void showBeneficiaries(ArrayList<TeldevikAEPSBeneficiary> dataList) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(this, dataList);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    /**
     * Row adapter over whichever list it is given, full or filtered. Positions index that list, so
     * a row's buttons act on the beneficiary shown in that row.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<TeldevikAEPSBeneficiary> {
        public final Context context;
        public final ArrayList<TeldevikAEPSBeneficiary> beneficiaryArrayList;
        public final int layoutID;

        public BeneficiaryAdapter(Context context, ArrayList<TeldevikAEPSBeneficiary> beneficiaryArrayList) {
            // Uses the same layout as layoutID, which getView inflates itself.
            super(context, R.layout.teldevik_aeps_beneficiary_view, beneficiaryArrayList);
            this.context = context;
            this.layoutID = R.layout.teldevik_aeps_beneficiary_view;
            this.beneficiaryArrayList = beneficiaryArrayList;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            @SuppressLint("ViewHolder") View view = layoutInflater.inflate(layoutID, null);

            TextView beneficiaryName = view.findViewById(R.id.tvBeneficiaryName);
            TextView accountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView ifscCode = view.findViewById(R.id.tvIFSCCode);
            TextView bank = view.findViewById(R.id.tvBank);
            Button selectButton = view.findViewById(R.id.btnSelect);
            Button uploadDocumentsButton = view.findViewById(R.id.btnUploadDocuments);

            // Declared final so that the click listeners below can use it.
            final TeldevikAEPSBeneficiary beneficiary = beneficiaryArrayList.get(position);
            beneficiaryName.setText(beneficiary.getName());
            accountNumber.setText(beneficiary.getAccount());
            ifscCode.setText(beneficiary.getIfsc());
            bank.setText(beneficiary.getBankname());

            // Upload Documents shows for any status other than "1", for example "0" or "2".
            if (beneficiary.getStatus().equals("1")) {
                uploadDocumentsButton.setVisibility(View.GONE);
            } else {
                uploadDocumentsButton.setVisibility(View.VISIBLE);
            }

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TeldevikAEPSBeneficiaries.this, TeldevikAEPSSettlement.class);
                    // Sent as a Serializable extra; TeldevikAEPSSettlement reads it back under
                    // the same "Beneficiary" key.
                    intent.putExtra("Beneficiary", beneficiary);
                    startActivity(intent);
                }
            });

            uploadDocumentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The upload screen gets only the beneficiary id, under "bene_id". Its
                    // RESULT_OK under 1234 reloads the list here.
                    Intent intent = new Intent(context, TeldevikAEPSUploadDocuments.class);
                    intent.putExtra("bene_id", beneficiary.getBene_id());
                    startActivityForResult(intent, 1234);
                }
            });

            ViewUtils.applyClickEffect(selectButton, uploadDocumentsButton);

            return view;
        }
    }

    /**
     * Up in the action bar acts like Back.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
