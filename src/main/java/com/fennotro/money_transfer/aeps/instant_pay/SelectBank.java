/*
 * Lets the user pick one bank from a list handed in by the caller and returns it as the activity
 * result. The list arrives as a serializable "BankList" extra and is kept whole in bankList. Each
 * search keystroke builds a filtered copy from bankList and passes it to showBanks, which swaps in
 * a new adapter. Tapping a row puts that bank under the "Bank" extra, sets RESULT_OK and finishes.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;

import java.util.ArrayList;

public class SelectBank extends AppCompatActivity {

    public SearchView searchView;
    public ListView bankListView;
    /**
     * The full, unfiltered list. Searching never changes it, so clearing the query can always show
     * every bank again.
     */
    public ArrayList<InstantPayBank> bankList;
    public RelativeLayout emptyView;

    /**
     * Replaces the adapter instead of updating the old one, so each call rebuilds every row from
     * the given list. The empty view is attached only here, so it cannot appear before the first
     * call.
     */
    public void showBanks(ArrayList<InstantPayBank> bankList) {
        SelectBank.BankAdapter adapter = new SelectBank.BankAdapter(SelectBank.this, bankList);
        bankListView.setAdapter(adapter);
        bankListView.setEmptyView(emptyView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);

        // Starts as an empty list so the search listener can filter without a null check even when
        // no "BankList" extra was passed.
        bankList = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        bankListView = findViewById(R.id.lvBank);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field when the view itself is tapped, not only its icon.
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Without this extra no adapter is set, so the list stays blank until the user types.
        if (intent.hasExtra("BankList")) {
            bankList = (ArrayList<InstantPayBank>) intent.getSerializableExtra("BankList");
            showBanks(bankList);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the bank name. For example, the query "PHA"
                // matches "Alpha Bank" because "alpha bank" contains "pha". An empty query
                // restores the full list.
                if (newText.length() > 0) {
                    ArrayList<InstantPayBank> allBanks = new ArrayList<>();
                    for (int i = 0; i < bankList.size(); i++) {
                        InstantPayBank bank = bankList.get(i);
                        if (bank.getBank_name().toLowerCase().contains(newText.toLowerCase())) {
                            allBanks.add(bank);
                        }
                    }
                    showBanks(allBanks);
                } else {
                    showBanks(bankList);
                }
                return false;
            }
        });
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so no row state carries over
     * from one bank to another.
     */
    public final class BankAdapter extends ArrayAdapter<InstantPayBank> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<InstantPayBank> banks;

        public BankAdapter(Context context, ArrayList<InstantPayBank> banks) {
            super(context, R.layout.circle_view, banks);

            this.context = context;
            layoutId = R.layout.circle_view;
            this.banks = banks;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(layoutId, null);

            TextView tvBank = view.findViewById(R.id.tvCircle);

            InstantPayBank bank = banks.get(position);

            tvBank.setText(bank.getBank_name());

            // The AEPSActivity component only labels the result intent. setResult hands this
            // intent back to whichever activity started this screen for a result.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectBank.this, AEPSActivity.class);
                    intent.putExtra("Bank", bank);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleViews(view);

            return view;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back and finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
