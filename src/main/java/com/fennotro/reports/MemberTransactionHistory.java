/*
 * Lists members from the member transactions endpoint and sends a tap on a member to one of
 * several screens, depending on how the activity was started. onCreate reads at most one mode
 * extra from the intent, sets the title to match, shows the shimmer and sends the request.
 * onResult parses the JSON array into Member objects and installs a HistoryAdapter and a search
 * listener. The adapter's click handler reads the same mode flags to choose the target activity,
 * and its filter matches on first name, last name or display id.
 */
package com.fennotro.reports;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.Member;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ViewHelpers;
import com.fennotro.other_services.EditMember;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberTransactionHistory extends AppCompatActivity implements ResponseListener {

    public ListView listView;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * onCreate sets at most one of these flags from the launching intent. If none of the extras is
     * present, all four stay false and tapping a row opens MemberTransactionHistoryDetails.
     */
    public Boolean isProfitReport = false, isEditMember = false, isWalletTopupReport = false, isMyDownlineReport = false;

    @Override
    public void onResult(String response, boolean isError) {
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            // The returned list receives one Member per parsed entry and backs the adapter built
            // below.
            ArrayList<Member> list = ViewHelpers.stopShimmerAndNewList(shimmerLayout, 8);
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    // All five fields are required here, including customer_display_id. A missing
                    // field throws, which stops the loop but keeps the members already added.
                    String customerID = c.getString("customer_id");
                    String memberFirstName = c.getString("first_name");
                    String memberLastName = c.getString("last_name");
                    String wallet = c.getString("wallet_balance");
                    String displayID = c.getString("customer_display_id");
                    // An unparseable balance becomes zero. Otherwise it is rounded half up to two
                    // decimals before Member stores it as text, so "7.005" becomes "7.01".
                    BigDecimal walletBalance;
                    try {
                        walletBalance = new BigDecimal(wallet);
                    } catch (Exception e) {
                        walletBalance = BigDecimal.ZERO;
                    }
                    Member member = new Member(customerID, memberFirstName, memberLastName, walletBalance.setScale(2, RoundingMode.HALF_UP).toPlainString(), displayID);
                    list.add(member);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            listView.setEmptyView(emptyView);

            HistoryAdapter adapter = new HistoryAdapter(this, list);
            listView.setAdapter(adapter);

            searchView.setOnQueryTextListener(new MemberTransactionHistoryQueryListener(adapter));
        } else {
            // On error the shimmer is hidden and the list is shown again without installing a new
            // adapter.
            shimmerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_transaction_history);
        getSupportActionBar().setTitle(R.string.member_transaction_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Only the first of these extras found is read, in this order. Its boolean value is
        // stored, so an extra set to false still changes the title but leaves taps going to the
        // default details screen.
        if (intent.hasExtra("isProfitReport")) {
            isProfitReport = intent.getBooleanExtra("isProfitReport", false);
            getSupportActionBar().setTitle(R.string.member_profit_report);
        } else if (intent.hasExtra("isEditMember")) {
            isEditMember = intent.getBooleanExtra("isEditMember", false);
            getSupportActionBar().setTitle(R.string.select_member);
        } else if (intent.hasExtra("isWalletTopupReport")) {
            isWalletTopupReport = intent.getBooleanExtra("isWalletTopupReport", false);
            getSupportActionBar().setTitle(R.string.member_wallet_topup);
        } else if (intent.hasExtra("isMyDownlineReport")) {
            isMyDownlineReport = intent.getBooleanExtra("isMyDownlineReport", false);
            getSupportActionBar().setTitle(R.string.my_downline);
        }

        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        // The list stays hidden behind the shimmer until onResult runs; the request carries no
        // parameters.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.MEMBER_TRANSACTIONS, data, this, false);
        apiRequestTask.send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Binds each Member to the member_list_view layout and provides a filter over first name, last
     * name and display id. The mode flags it reads belong to the enclosing activity.
     */
    public final class HistoryAdapter extends ArrayAdapter<Member> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<Member> items;
        public HistoryFilter filter;

        public HistoryAdapter(Context context, ArrayList<Member> items) {
            super(context, R.layout.member_list_view, items);
            this.context = context;
            this.layoutId = R.layout.member_list_view;
            this.items = items;
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView memberName = view.findViewById(R.id.tvMemberName);
            TextView displayID = view.findViewById(R.id.tvDisplayID);
            ImageView callIcon = view.findViewById(R.id.ivCall);

            Member member = items.get(position);
            memberName.setText(member.getFirstName() + " " + member.getLastName());
            displayID.setText(member.getDisplayID());

            // The call icon is hidden only in downline mode; every other mode leaves it as
            // inflated.
            if (isMyDownlineReport) {
                callIcon.setVisibility(View.GONE);
            }

            // Checks the flags in the same order as onCreate. In downline mode the tap returns
            // early and opens nothing.
            view.setOnClickListener(view1 -> {
                Intent intent;
                if (isProfitReport) {
                    intent = new Intent(context, MemberProfitReport.class);
                } else if (isEditMember) {
                    intent = new Intent(context, EditMember.class);
                } else if (isWalletTopupReport) {
                    intent = new Intent(context, WalletTopup.class);
                } else if (isMyDownlineReport) {
                    return;
                } else {
                    intent = new Intent(context, MemberTransactionHistoryDetails.class);
                }
                // Whichever screen was chosen receives the tapped Member under the Details extra.
                intent.putExtra("Details", member);
                startActivity(intent);
            });

            ViewUtils.setupView(view);

            return view;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new HistoryFilter();
            }
            return filter;
        }

        public final class HistoryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Each query is lowercased and tested as a substring against the first name, last
                // name and display id. For example, "07" keeps a member whose display id contains
                // "07". A null or empty query returns all items.
                FilterResults results = new FilterResults();

                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Member> filterList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        Member member = items.get(i);
                        if (member.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase()) || member.getLastName().toLowerCase().contains(constraint.toString().toLowerCase()) || member.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterList.add(member);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.values = items;
                    results.count = items.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ArrayList<Member> dataList = (ArrayList<Member>) results.values;
                // Shows the results through a new HistoryAdapter built on the filtered list, which
                // replaces the adapter in the ListView.
                HistoryAdapter adapter = new HistoryAdapter(MemberTransactionHistory.this, dataList);
                listView.setAdapter(adapter);
            }
        }
    }
}
