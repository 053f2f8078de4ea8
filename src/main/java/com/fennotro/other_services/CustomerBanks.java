/*
 * Lists the user's saved bank accounts from the customerBanks endpoint and lets the user add one
 * or edit one in AddBank. The floating add button and each row's edit button both start AddBank
 * for a result under request code 1111. When AddBank returns RESULT_OK, onActivityResult sends the
 * same request again and onResult rebuilds the adapter from the fresh reply. The shimmer is shown
 * only for the first load, so on a reload the old list stays on screen until the new adapter
 * replaces it.
 */
package com.fennotro.other_services;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.CustomerBank;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.PairCodes;
import com.fennotro.data.ViewHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerBanks extends AppCompatActivity implements ResponseListener {

    public RelativeLayout emptyView;
    public ListView bankListView;
    public FloatingActionButton btnAdd;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_banks);

        getSupportActionBar().setTitle(R.string.banks);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankListView = findViewById(R.id.lvBanks);
        btnAdd = findViewById(R.id.fabAdd);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add and edit paths share request code 1111, so onActivityResult treats both
                // alike and reloads after either succeeds.
                startActivityForResult(new Intent(CustomerBanks.this, AddBank.class), 1111);
            }
        });

        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The initial load passes false as the final argument, while the reload after AddBank
        // passes true.
        new ApiRequestTask(CustomerBanks.this, this, ApiUrls.customerBanks, new HashMap<String, String>(), this, false).send();

        ViewUtils.applyEffect(btnAdd);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored. An AddBank that returns any result but RESULT_OK causes
        // no reload, leaving the list as it was.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                new ApiRequestTask(CustomerBanks.this, this, ApiUrls.customerBanks, new HashMap<String, String>(), this, true).send();
            }
        }
    }

    /**
     * Each successful reply replaces the adapter with a new one built from a new list, so entries
     * never pile up across reloads. On error only the shimmer is hidden and the list shown, and
     * the previous adapter, if any, stays.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            bankListView.setVisibility(View.VISIBLE);
            ArrayList<CustomerBank> banks = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(result);
                // All nine keys are required. The catch covers any exception and the adapter is
                // built after it, so entries parsed before a failing one are still shown: if the
                // third object lacks mobile_number, the first two appear.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String ac_holder_name = jsonObject.getString("ac_holder_name");
                    String bank_id = jsonObject.getString("bank_id");
                    String bank_name = jsonObject.getString("name");
                    String ac_type = jsonObject.getString("ac_type");
                    String ac_number = jsonObject.getString("account_number");
                    String ifsc = jsonObject.getString("ifsc");
                    String branch = jsonObject.getString("branch");
                    String mobileNumber = jsonObject.getString("mobile_number");

                    banks.add(new CustomerBank(id, ac_holder_name, bank_id, bank_name, ac_type, ac_number, ifsc, branch, mobileNumber));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CustomerBankAdapter customerBankAdapter = new CustomerBankAdapter(CustomerBanks.this, banks);
            bankListView.setAdapter(customerBankAdapter);
            // With an empty array, such as [], the list shows emptyView instead.
            bankListView.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            bankListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class CustomerBankAdapter extends ArrayAdapter<CustomerBank> {

        public final Context context;
        public final ArrayList<CustomerBank> banks;
        public final int ResourceId;

        public CustomerBankAdapter(Context context, ArrayList<CustomerBank> banks) {
            super(context, R.layout.bank_view, banks);
            this.context = context;
            this.ResourceId = R.layout.bank_view;
            this.banks = banks;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each edit
            // listener captures its own row's CustomerBank.
            convertView = LayoutInflater.from(context).inflate(ResourceId, null);

            TextView txtAccountHolderName = convertView.findViewById(R.id.tvAccountHolderName);
            TextView txtBank = convertView.findViewById(R.id.tvBank);
            TextView txtAccountType = convertView.findViewById(R.id.tvAccountType);
            TextView txtAccountNumber = convertView.findViewById(R.id.tvAccountNumber);
            TextView txtIFSCCode = convertView.findViewById(R.id.tvIFSCCode);
            TextView txtBranch = convertView.findViewById(R.id.tvBranch);
            TextView txtMobileNumber = convertView.findViewById(R.id.tvMobileNumber);
            Button btnEdit = convertView.findViewById(R.id.btnEdit);

            CustomerBank l = banks.get(position);
            txtAccountHolderName.setText(l.getAc_holder_name());
            txtBank.setText(l.getBank_name());
            // Unlike BankDetails, any code other than FIRST_CODE or SECOND_CODE clears the type
            // text explicitly instead of keeping the layout's default.
            if (l.getAc_type().equals(PairCodes.FIRST_CODE.toString())) {
                txtAccountType.setText(R.string.saving);
            } else if (l.getAc_type().equals(PairCodes.SECOND_CODE.toString())) {
                txtAccountType.setText(R.string.current);
            } else {
                txtAccountType.setText("");
            }
            txtAccountNumber.setText(l.getAc_number());
            txtIFSCCode.setText(l.getIfsc());
            txtBranch.setText(l.getBranch());
            txtMobileNumber.setText(l.getMobile_number());

            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's CustomerBank goes in the Bank extra with isEdit true, so AddBank
                    // receives the existing account. Request code 1111 means a successful save
                    // reloads this list.
                    Intent intent = new Intent(CustomerBanks.this, AddBank.class);
                    intent.putExtra("Bank", l);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 1111);
                }
            });

            ViewUtils.applyEffect(btnEdit);

            return convertView;
        }
    }
}
