/*
 * Shows a searchable list of members with their wallet balances, loaded from the member list
 * endpoint. fetchMembers hides the list, shows the shimmer placeholder and sends a request with no
 * parameters. onResult then parses the JSON array into one string map per member, wraps the maps
 * in a MemberAdapter and connects the search box to that adapter. Tapping a row dials the member,
 * but only once the call permission is held. The pay button opens FundTransferRequest with request
 * code 555, and a success result there triggers a fresh fetch. onFlagsChanged stores the credit
 * and debit flags that the pay button forwards, then reloads the list.
 */
package com.fennotro.reports;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FlagsCallback;
import com.fennotro.data.ResponseHolder;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ViewHelpers;
import com.fennotro.other_services.FundTransferRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MemberReport extends AppCompatActivity implements ResponseListener, FlagsCallback {

    public ListView listView;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public ShimmerFrameLayout shimmerLayout;
    /**
     * Both flags start false and change only in onFlagsChanged. The pay button copies their values
     * at the moment it is tapped, not when the row was built.
     */
    public Boolean isCredit = false, isDebit = false;

    @Override
    public void onResult(String response, boolean isError) {
        // On error the shimmer is hidden and the list shows again as fetchMembers found it.
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            // The returned list collects one map per parsed member and becomes the adapter's data
            // below.
            ArrayList<HashMap<String, String>> list = ViewHelpers.stopShimmerAndNewList(shimmerLayout, 8);
            try {
                // A parse failure anywhere in this loop is caught below, which prints the stack
                // trace and keeps the members already added. For example, if the third of five
                // entries lacks last_name, getString throws and only the first two members are
                // shown.
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);
                    String memberFirstName = c.getString("first_name");
                    String memberLastName = c.getString("last_name");
                    String mobile = c.getString("mobile");
                    String wallet = c.getString("wallet_balance");
                    BigDecimal walletBalance;
                    // A balance that BigDecimal cannot parse, such as non-numeric text, becomes
                    // zero instead of aborting the member.
                    try {
                        walletBalance = new BigDecimal(wallet);
                    } catch (Exception e) {
                        walletBalance = BigDecimal.ZERO;
                    }

                    // These four fields are optional and default to an empty string when absent,
                    // unlike the four read with getString above.
                    String displayId = c.has("customer_display_id") ? c.getString("customer_display_id") : "";
                    String businessName = c.has("business_name") ? c.getString("business_name") : "";
                    String packageName = c.has("package_name") ? c.getString("package_name") : "";
                    String customerId = c.has("customer_id") ? c.getString("customer_id") : "";

                    HashMap<String, String> map = new HashMap<>();
                    // The search filter matches against this combined first-and-last-name value,
                    // joined with a single space.
                    map.put("member_name", memberFirstName + " " + memberLastName);
                    map.put("mobile_number", mobile);
                    // Rounds to two decimals, half up, and prints without exponent notation. For
                    // example, "12.345" becomes "12.35" and "1E+3" becomes "1000.00".
                    map.put("balance", walletBalance.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    map.put("customer_display_id", displayId);
                    map.put("business_name", businessName);
                    map.put("package_name", packageName);
                    map.put("customer_id", customerId);
                    list.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each successful response builds a new adapter, so the search listener is bound again
            // below to this adapter rather than the previous one.
            MemberAdapter adapter = new MemberAdapter(this, list);
            listView.setAdapter(adapter);
            listView.setEmptyView(emptyView);

            searchView.setOnQueryTextListener(new MemberReportQueryListener(adapter));
        } else {
            shimmerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onCreate, after a successful transfer and on every flag change. The list stays
     * hidden and the shimmer visible until onResult runs.
     */
    public final void fetchMembers() {
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.MEMBER_LIST, data, this, false);
        apiRequestTask.send();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 is the request code the pay button uses.
        if (requestCode == 555 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("Response");
            if (status.equals(ResponseHolder.SUCCESS.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.fund_transfer_successful));
                fetchMembers();
            } else if (status.equals(ResponseHolder.INSUFFICIENT_BALANCE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.insufficient_balance));
            } else if (status.equals(ResponseHolder.FAILED.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.failed_to_transfer_fund));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_report);
        getSupportActionBar().setTitle(R.string.member_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvMembers);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        // Tapping the collapsed search box expands it so typing can start immediately.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        fetchMembers();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's Up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only the credit and debit flags are stored; the other five arguments are not kept. Each call
     * starts a new fetch, with the shimmer shown again.
     */
    @Override
    public void onFlagsChanged(Boolean isCredit, Boolean isDebit, Boolean isCreditDMT, Boolean isDebitDMT, Boolean isDMTWallet, Boolean isPayByUPI, Boolean isPaytm) {
        this.isCredit = isCredit;
        this.isDebit = isDebit;
        fetchMembers();
    }

    /**
     * Binds each member map to the member_view layout and supplies a name filter. The members
     * field is the exact list passed in, so filtering always reads the list held by the adapter it
     * runs on.
     */
    public final class MemberAdapter extends ArrayAdapter<HashMap<String, String>> {
        public final Context context;
        public final int layoutId;
        public final ArrayList<HashMap<String, String>> members;
        public MemberFilter filter;
        /**
         * Set from the tapped row's trimmed mobile text before the permission check. It therefore
         * holds the last tapped number even when that tap only requested permission.
         */
        public String selectedMobile;

        public MemberAdapter(Context context, ArrayList<HashMap<String, String>> members) {
            super(context, R.layout.member_view, members);
            this.context = context;
            this.layoutId = R.layout.member_view;
            this.members = members;
        }

        /**
         * ACTION_CALL places the call directly and needs the CALL_PHONE permission. The number
         * gets "+91" prepended, so "12345" is dialed as "tel:+9112345".
         */
        public final void dialMobile(String mobile) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + "+91" + mobile));
            startActivity(callIntent);
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Each call inflates a new row instead of reusing convertView, so the listeners below
            // are always attached to a view built for this position.
            View view = LayoutInflater.from(context).inflate(layoutId, null);

            TextView memberName = view.findViewById(R.id.tvMemberName);
            TextView mobileNumber = view.findViewById(R.id.tvMobileNumber);
            TextView balance = view.findViewById(R.id.tvBalance);

            LinearLayout detailsLayout = view.findViewById(R.id.detailsLayout);
            TextView displayIdTextView = view.findViewById(R.id.tvDisplayID);
            TextView businessNameTextView = view.findViewById(R.id.tvBusinessName);
            Button payButton = view.findViewById(R.id.btnPay);

            HashMap<String, String> member = members.get(position);
            memberName.setText(member.get("member_name"));
            mobileNumber.setText(member.get("mobile_number"));
            balance.setText(member.get("balance"));
            // The details block and the pay button start hidden; ViewUtils.setupView below
            // receives this row and the pay button.
            detailsLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedMobile = FormFields.trimmedText(mobileNumber);

                    // Without CALL_PHONE, the tap only requests the permission with request code
                    // 6479 and does not dial. A later tap, with the permission granted, dials.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Activity activity = MemberReport.this;
                        activity.shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 6479);
                    } else {
                        dialMobile(selectedMobile);
                    }
                }
            });

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds the transfer request from this row. The full name goes in FirstName
                    // with an empty LastName, and the balance and display id are read from the
                    // row's text views. The result returns to onActivityResult under request code
                    // 555.
                    Intent intent = new Intent(MemberReport.this, FundTransferRequest.class);
                    intent.putExtra("ID", member.get("customer_id"));
                    intent.putExtra("FirstName", memberName.getText().toString().trim());
                    intent.putExtra("LastName", "");
                    FormFields.putTrimmedExtra(balance, intent, "Balance");
                    FormFields.putTrimmedExtra(displayIdTextView, intent, "DisplayID");
                    intent.putExtra("is_credit", isCredit);
                    intent.putExtra("is_debit", isDebit);
                    intent.putExtra("is_dmt_wallet", false);
                    intent.putExtra("BusinessName", businessNameTextView.getText().toString().trim());
                    intent.putExtra("commission_type", "");
                    intent.putExtra("commission", "");
                    intent.putExtra("is_percent", "");
                    intent.putExtra("isMemberReport", true);
                    startActivityForResult(intent, 555);
                }
            });

            ViewUtils.setupView(view, payButton);
            return view;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Created on first request and reused for the life of this adapter.
            if (filter == null) {
                filter = new MemberFilter();
            }
            return filter;
        }

        public final class MemberFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on member_name only. For example,
                // the query "KUM" keeps every member whose name contains "kum" in any case. A null
                // or empty query returns the full members list.
                FilterResults results = new FilterResults();

                if (constraint != null && constraint.length() > 0) {
                    ArrayList<HashMap<String, String>> filterList = new ArrayList<>();
                    for (int i = 0; i < members.size(); i++) {
                        if ((members.get(i).get("member_name").toLowerCase()).contains(constraint.toString().toLowerCase())) {
                            filterList.add(members.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.values = members;
                    results.count = members.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Shows the results by installing a new MemberAdapter whose members is the
                // filtered list, instead of changing this adapter's data.
                ArrayList<HashMap<String, String>> dataList = (ArrayList<HashMap<String, String>>) results.values;
                MemberAdapter adapter = new MemberAdapter(MemberReport.this, dataList);
                listView.setAdapter(adapter);
            }
        }
    }
}
