/*
 * Shows a list of banks fetched from the server and opens the chosen bank's link in another app.
 * onCreate sets up the list with an empty view and sends a request with no parameters to the
 * bank-list URL, passing this activity as the ResponseListener. onResult parses the reply into
 * BankAccountEntry objects and hands them to BankAccountAdapter. Each row the adapter builds shows
 * a bank name and, when tapped, fires an ACTION_VIEW intent for that bank's link.
 */
package com.fennotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankAccountOpening extends AppCompatActivity implements ResponseListener {

    public ListView bankListView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_account_opening);

        getSupportActionBar().setTitle(R.string.select_bank);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bankListView = findViewById(R.id.listView);
        RelativeLayout emptyView = findViewById(R.id.empty_view);
        // Until an adapter with rows is set, or if the server's array is empty, the list shows the
        // empty_view layout instead.
        bankListView.setEmptyView(emptyView);

        // The bank list takes no parameters, so the map stays empty.
        HashMap<String, String> map = new HashMap<>();
        new ApiRequestTask(this, BankAccountOpening.this, ApiUrls.BANK_ACCOUNT_LIST, map, this, true).send();
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        // On an error reply no adapter is set, so the empty view stays on screen.
        if (!hasError) {
            try {
                ArrayList<BankAccountEntry> bankAccountEntries = new ArrayList<>();
                // The reply must look like [{"name": ..., "link": ...}, ...]. A reply that is not
                // an array, or an entry missing either key, throws and is only logged. Because the
                // adapter is set after the loop, one bad entry means no rows are shown at all.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String bankName = jsonObject.getString("name");
                    String bankURL = jsonObject.getString("link");
                    bankAccountEntries.add(new BankAccountEntry(bankName, bankURL));
                }
                BankAccountAdapter bankAccountAdapter = new BankAccountAdapter(BankAccountOpening.this, bankAccountEntries);
                bankListView.setAdapter(bankAccountAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed finishes the activity, so the up arrow acts like the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * An immutable pair of a bank's display name and the URL that its row opens.
     */
    public final class BankAccountEntry {
        public final String name;
        public final String link;

        public BankAccountEntry(String name, String link) {
            this.name = name;
            this.link = link;
        }
    }

    public final class BankAccountAdapter extends ArrayAdapter<BankAccountEntry> {

        /**
         * entries is the same list passed to super, so getView reads the rows that ArrayAdapter
         * counts.
         */
        public final Context context;
        public final int itemLayoutId;
        public final ArrayList<BankAccountEntry> entries;

        public BankAccountAdapter(Context context, ArrayList<BankAccountEntry> list) {
            super(context, R.layout.bank_account_opening_view, list);
            this.context = context;
            itemLayoutId = R.layout.bank_account_opening_view;
            this.entries = list;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. Inflating with a null
         * parent means the root layout parameters of the row layout are not applied.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Initializing the view
            final View view = LayoutInflater.from(context).inflate(itemLayoutId, null);

            // Setting texts
            TextView serviceName = view.findViewById(R.id.tvBankName);
            // position indexes entries, so it ranges from 0 to the list size minus one.
            final BankAccountEntry entry = entries.get(position);
            serviceName.setText(entry.name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no installed app can open the link, startActivity throws. The catch only
                    // logs it, so the tap does nothing.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.link));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ViewUtils.applyRipple(view);

            return view;
        }

    }

}
