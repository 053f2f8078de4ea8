/*
 * Searches the user's downline members and lists them. Each change to the search text calls
 * searchMembers, which hides the list, shows a shimmer and sends the encrypted query to the
 * downline endpoint. onResult turns the JSON array into a list of string maps and sets a new
 * MemberListAdapter on the ListView. The adapter draws one row per map. Rows whose upline_id
 * equals AppUtils.authToken get a details link that opens MemberDetails for that member's
 * customer_id.
 */
package com.fennotro.reports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.ViewHelpers;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownlineReport extends AppCompatActivity implements ResponseListener {

    /**
     * Once onCreate calls setEmptyView, emptyView is shown whenever the adapter has no rows.
     */
    public ListView membersList;
    public RelativeLayout emptyView;
    public SearchView searchView;

    public ShimmerFrameLayout shimmerLayout;

    /**
     * The body runs only when the second argument is false. Otherwise the shimmer is hidden and
     * the list shows again as it was.
     */
    @Override
    public void onResult(String result, boolean isOnline) {
        if (!isOnline) {
            membersList.setVisibility(View.VISIBLE);
            // The returned list is filled below and given to a new adapter, so each reply replaces
            // the rows that were shown before.
            ArrayList<HashMap<String, String>> members = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);

            try {
                // If parsing fails, the members read so far are dropped and a message is shown. The
                // adapter is set either way, so an empty list shows emptyView.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String firstName = jsonObject.getString("first_name");
                    String lastName = jsonObject.getString("last_name");
                    String mobile = jsonObject.getString("mobile");
                    String customerDisplayId = jsonObject.getString("customer_display_id");
                    String businessName = jsonObject.getString("business_name");
                    String customerId = jsonObject.getString("customer_id");
                    String uplineId = jsonObject.getString("upline_id");

                    HashMap<String, String> member = new HashMap<>();
                    // The display name joins the two fields with one space. For example, "A" and
                    // "B" become "A B".
                    member.put("member_name", firstName + " " + lastName);
                    member.put("mobile_number", mobile);
                    member.put("customer_display_id", customerDisplayId);
                    member.put("business_name", businessName);
                    member.put("customer_id", customerId);
                    member.put("upline_id", uplineId);
                    members.add(member);
                }

            } catch (Exception e) {
                e.printStackTrace();
                members.clear();
                AppUtils.showToast(DownlineReport.this, getResources().getString(R.string.error_msg));
            }
            @SuppressLint("SetTextI18n") MemberListAdapter adapter = new MemberListAdapter(DownlineReport.this, members);
            membersList.setAdapter(adapter);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            membersList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every change to the query text, and each call sends its own request. Each reply sets
     * a fresh adapter, so the list matches whichever reply onResult handles last.
     */
    public void searchMembers(String searchString) {
        membersList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("string", AppUtils.encrypt(searchString));

        ApiRequestTask apiRequestTask = new ApiRequestTask(DownlineReport.this, DownlineReport.this, ApiUrls.DOWNLINE_REPORT, params, this, false);
        apiRequestTask.send();
    }

    /**
     * Draws rows from the same list object that onResult filled and passed in.
     */
    public final class MemberListAdapter extends ArrayAdapter<HashMap<String, String>> {
        public final Context context;
        public final ArrayList<HashMap<String, String>> members;
        public final int layoutResId = R.layout.downline_view;

        public MemberListAdapter(Context context, ArrayList<HashMap<String, String>> members) {
            super(context, R.layout.downline_view, members);
            this.context = context;
            this.members = members;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") View mView = inflater.inflate(layoutResId, null);

            TextView tvMemberName = mView.findViewById(R.id.tvMemberName);
            TextView tvMobileNumber = mView.findViewById(R.id.tvMobileNumber);
            TextView tvCustomerDisplayId = mView.findViewById(R.id.tvDisplayID);
            TextView tvBusinessName = mView.findViewById(R.id.tvBusinessName);
            TextView tvViewDetails = mView.findViewById(R.id.tvViewDetails);

            LinearLayout detailsLayout = mView.findViewById(R.id.detailsLayout);

            final HashMap<String, String> m = members.get(position);
            tvMemberName.setText(m.get("member_name"));
            tvMobileNumber.setText(m.get("mobile_number"));
            tvCustomerDisplayId.setText(m.get("customer_display_id"));
            tvBusinessName.setText(m.get("business_name"));
            String uplineId = m.get("upline_id");
            // Only rows whose upline_id string equals AppUtils.authToken show the details section.
            // Every other row hides it.
            if (uplineId.equals(AppUtils.authToken)) {
                detailsLayout.setVisibility(View.VISIBLE);
            } else {
                detailsLayout.setVisibility(View.GONE);
            }

            tvViewDetails.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The intent passes the row's customer_id to MemberDetails under the key
                    // "customer_id".
                    Intent intent = new Intent(context, MemberDetails.class);
                    intent.putExtra("customer_id", m.get("customer_id"));
                    // The activity is started through the enclosing DownlineReport, which
                    // getDownlineReport returns.
                    getDownlineReport().startActivity(intent);
                }
            });
            return mView;
        }

        private DownlineReport getDownlineReport() {
            return DownlineReport.this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);

        getSupportActionBar().setTitle(R.string.downline_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        membersList = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // A tap anywhere on the search view expands it, so the text field opens without tapping
        // the icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the default handling, and no extra search runs
                // because onQueryTextChange already searched.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchMembers(newText);
                return false;
            }
        });

        // Loads the list once before any typing, using whatever query the search view holds at
        // that point.
        searchMembers(searchView.getQuery().toString());

        membersList.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
