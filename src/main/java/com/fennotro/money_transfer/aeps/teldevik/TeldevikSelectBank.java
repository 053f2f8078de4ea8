/*
 * Lists the banks passed in the serializable "BankList" extra and filters them as the user types,
 * keeping those whose name contains the query, ignoring case. A tapped row returns that bank in
 * the "Bank" extra with RESULT_OK and closes the screen. populateBanks builds a new adapter for
 * each list it is given, while the banks field keeps the full list, so clearing the query restores
 * it.
 */
package com.fennotro.money_transfer.aeps.teldevik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import java.util.ArrayList;

public class TeldevikSelectBank extends AppCompatActivity {

    public SearchView searchView;
    public ListView bankListView;
    public RelativeLayout emptyView;
    /**
     * Full bank list; it starts empty, so filtering still works when no extra was passed.
     */
    public ArrayList<TeldevikAEPSBank> banks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teldevik_select_bank);

        banks = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        bankListView = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        // A tap anywhere on the search view expands it for typing.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("BankList")) {
            // Unchecked cast that assumes the extra is an ArrayList of TeldevikAEPSBank; without
            // the extra, populateBanks is not called here and the list stays without an adapter
            // until the user types.
            banks = (ArrayList<TeldevikAEPSBank>) intent.getSerializableExtra("BankList");
            populateBanks(banks);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match: the query "bank" keeps both "State Bank" and
                // "BANK X"; an empty query shows the full list again.
                if (newText.length() > 0) {
                    ArrayList<TeldevikAEPSBank> filterBanks = new ArrayList<>();

                    for (int i = 0; i < banks.size(); i++) {
                        TeldevikAEPSBank bank = banks.get(i);
                        if (bank.getBankName().toLowerCase().contains(newText.toLowerCase())) {
                            filterBanks.add(bank);
                        }
                    }
                    populateBanks(filterBanks);
                } else {
                    populateBanks(banks);
                }
                // Returning false leaves the search view's default handling in place.
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A new adapter is built on each call, and the empty view is attached again so that a filter
     * with no matches shows it.
     */
    public void populateBanks(ArrayList<TeldevikAEPSBank> banks) {
        TeldevikSelectBank.BankListAdapter adapter = new TeldevikSelectBank.BankListAdapter(TeldevikSelectBank.this, banks);
        bankListView.setAdapter(adapter);
        bankListView.setEmptyView(emptyView);
    }

    public final class BankListAdapter extends ArrayAdapter<TeldevikAEPSBank> {

        public final android.content.Context context;
        public final int layoutId;
        public final ArrayList<TeldevikAEPSBank> banks;

        public BankListAdapter(Context context, ArrayList<TeldevikAEPSBank> banks) {
            // Every row uses the circle_view layout, and its tvCircle text view holds the bank
            // name.
            super(context, R.layout.circle_view, banks);
            this.context = context;
            layoutId = R.layout.circle_view;
            this.banks = banks;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView bankName = view.findViewById(R.id.tvCircle);
            final TeldevikAEPSBank bank = banks.get(position);
            bankName.setText(bank.getBankName());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent only carries the chosen bank back through setResult; finish
                    // returns control to the activity that started this screen for a result.
                    Intent intent = new Intent(TeldevikSelectBank.this, TeldevikAEPSActivity.class);
                    intent.putExtra("Bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyStyle(view);

            return view;
        }
    }
}
