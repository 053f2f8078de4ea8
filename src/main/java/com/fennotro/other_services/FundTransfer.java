/*
 * Lists members whose wallet the user can credit or debit, with a search box that filters the list
 * as the user types. onCreate reads the mode flags from the intent and calls fetchMembers, which
 * shows the shimmer and requests one of two member lists. onResult parses the reply into Member
 * objects, installs MemberAdapter, and wires up the search box and row clicks. A transfer result
 * returned under request code 555 is reported with a toast, and a successful transfer reloads the
 * list so balances refresh.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;

import com.fennotro.data.ViewHelpers;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransfer extends AppCompatActivity implements ResponseListener {

    public ListView memberList;
    public SearchView searchView;
    /**
     * All three stay false unless the launching intent carries all three extras. isDmtWallet
     * chooses the member endpoint in fetchMembers.
     */
    public Boolean isCredit = false, isDebit = false, isDmtWallet = false;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            memberList.setVisibility(View.VISIBLE);
            // The returned list collects parsed members and becomes the adapter's full list.
            ArrayList<Member> Members = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String ID = jsonObject.getString("customer_id");
                    String FirstName = jsonObject.getString("first_name");
                    String LastName = jsonObject.getString("last_name");
                    String BalanceString;
                    // The money-transfer wallet balance takes priority when present. Otherwise
                    // wallet_balance is required, and a missing one throws and stops the parse.
                    if (jsonObject.has("money_transfer_wallet_balance")) {
                        BalanceString = jsonObject.getString("money_transfer_wallet_balance");
                    } else {
                        BalanceString = jsonObject.getString("wallet_balance");
                    }
                    String DisplayID = jsonObject.getString("customer_display_id");
                    // Optional fields default to empty strings, so every Member has non-null text
                    // for the adapter and filter.
                    String BusinessName = "";
                    if (jsonObject.has("business_name")) {
                        BusinessName = jsonObject.getString("business_name");
                    }

                    BigDecimal Balance;
                    // A balance that is not a number shows as zero instead of failing the whole
                    // list.
                    try {
                        Balance = new BigDecimal(BalanceString);
                    } catch (Exception e) {
                        Balance = BigDecimal.ZERO;
                    }

                    String commission_type = "";
                    if(jsonObject.has("commission_type")){
                        commission_type = jsonObject.getString("commission_type");
                    }
                    String commission = "";
                    if(jsonObject.has("commission")){
                        commission = jsonObject.getString("commission");
                    }
                    String is_percent = "";
                    if(jsonObject.has("is_percent")){
                        is_percent = jsonObject.getString("is_percent");
                    }
                    String mobile = "";
                    if(jsonObject.has("mobile")){
                        mobile = jsonObject.getString("mobile");
                    }

                    // Balance is stored as text rounded half-up to two places, e.g. "12.345"
                    // becomes "12.35" and "1E+3" becomes "1000.00". Unparseable text such as "abc"
                    // becomes "0.00".
                    Members.add(new Member(ID, FirstName, LastName, Balance.setScale(2, RoundingMode.HALF_UP).toPlainString(), DisplayID, BusinessName, commission_type, commission, is_percent, mobile));
                }
                // The adapter, search listener and click listener are installed only when the
                // whole array parses. On a JSONException the list keeps its previous adapter.
                MemberAdapter memberAdapter = new MemberAdapter(this, Members);
                memberList.setAdapter(memberAdapter);

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String newText) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // The listener holds this first adapter, whose filter always searches the
                        // full parsed list. Each query therefore starts from all members, not from
                        // the previous result.
                        memberAdapter.getFilter().filter(newText);
                        return false;
                    }
                });

                // Row clicks are handled by FundTransferItemClickListener, which receives this
                // activity.
                memberList.setOnItemClickListener(new FundTransferItemClickListener(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            memberList.setEmptyView(emptyView);
        } else {
            // On an error the shimmer is hidden and the empty view attached, but no adapter is
            // replaced.
            shimmerLayout.setVisibility(View.GONE);
            memberList.setVisibility(View.VISIBLE);
            memberList.setEmptyView(emptyView);
        }
    }

    /**
     * Runs on launch and again after a successful transfer. The list is hidden behind the shimmer
     * until onResult reveals it. The request sends no parameters and passes false as the refresh
     * argument.
     */
    public final void fetchMembers() {
        HashMap<String, String> params = new HashMap<>();

        String Url;
        if (isDmtWallet) {
            Url = ApiUrls.FUND_TRANSFER_DMT_MEMBERS;
        } else {
            Url = ApiUrls.FUND_TRANSFER_MEMBERS;
        }

        memberList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        ApiRequestTask volleyRequest = new ApiRequestTask(this, this, Url, params, this, false);
        volleyRequest.send();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request code 555 with RESULT_OK and a data intent. The "Response" extra is
        // compared with ResultCodes text, and any other value is ignored. Only a successful
        // transfer reloads the list, so balances update.
        if (requestCode == 555) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String Response = data.getStringExtra("Response");

                    if (Response.equals(ResultCodes.TRANSFER_SUCCESS.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.fund_transfer_successful));
                        fetchMembers();
                    } else if (Response.equals(ResultCodes.INSUFFICIENT_BALANCE.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.insufficient_balance));
                    } else if (Response.equals(ResultCodes.TRANSFER_FAILED.toString())) {
                        AppUtils.showToast(this, getResources().getString(R.string.failed_to_transfer_fund));
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        getSupportActionBar().setTitle(R.string.add_debit_fund);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        memberList = findViewById(R.id.lvMemberList);
        searchView = findViewById(R.id.txtSearch);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);;

        Intent intent = getIntent();
        // The extras are read together: if any one is missing, all three flags stay false.
        if (intent.hasExtra("is_credit") && intent.hasExtra("is_debit") && intent.hasExtra("is_dmt_wallet")) {
            isCredit = intent.getBooleanExtra("is_credit", false);
            isDebit = intent.getBooleanExtra("is_debit", false);
            isDmtWallet = intent.getBooleanExtra("is_dmt_wallet", false);
        }

        // Keeps the keyboard hidden when the screen opens, so it appears only once the user
        // expands the search view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Tapping the search view expands it so the user can type.
        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        fetchMembers();

        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Renders member rows and supplies MemberFilter. The members list is the one this adapter was
     * built with, and filtering never changes it.
     */
    public final class MemberAdapter extends ArrayAdapter<Member> {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<Member> members;
        public MemberFilter filter;

        public MemberAdapter(Context context, ArrayList<Member> StateList) {
            super(context, R.layout.list_item_fund_transfer, StateList);
            this.context = context;
            this.layoutResourceId = R.layout.list_item_fund_transfer;
            this.members = StateList;
        }

        @NonNull
        @Override
        public final View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            // A new row is inflated for every position, so views hidden here never carry state
            // from another row.
            View rowView = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView txtID = rowView.findViewById(R.id.txtID);
            TextView txtName = rowView.findViewById(R.id.txtName);
            TextView txtBalance = rowView.findViewById(R.id.txtBalance);
            TextView tvBalance = rowView.findViewById(R.id.tvBalance);
            TextView txtBusinessName = rowView.findViewById(R.id.txtBusinessName);
            TextView tvMobileNumber = rowView.findViewById(R.id.tvMobileNumber);
            TextView btnCall = rowView.findViewById(R.id.btnCall);

            // Business name, mobile number and call button are hidden on this screen, though their
            // text is still filled in.
            txtBusinessName.setVisibility(View.GONE);
            // The balance label gets a trailing colon, and the value below gets a currency-symbol
            // prefix before the two-decimal text.
            tvBalance.setText(getResources().getString(R.string.balance)+":");

            Member member = members.get(position);
            txtID.setText(member.getDisplayID());
            txtName.setText(member.getFirstName() + " " + member.getLastName());
            txtBalance.setText("\u20B9 " + member.getBalance());
            txtBusinessName.setText(member.getBusinessName());
            tvMobileNumber.setText(member.getMobile());
            tvMobileNumber.setVisibility(View.GONE);
            btnCall.setVisibility(View.GONE);
            return rowView;
        }

        @NonNull
        @Override
        public final Filter getFilter() {
            // Created on first use and then reused for later queries on this adapter.
            if (filter == null) {
                filter = new MemberFilter();
            }

            return filter;
        }

        public final class MemberFilter extends Filter {
            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                if ((constraint != null) && (constraint.length() > 0)) {
                    ArrayList<Member> FilterList = new ArrayList<Member>();
                    for (int i = 0; i < members.size(); i++) {
                        Member member = members.get(i);
                        if ((member.getFirstName().toLowerCase().contains(constraint.toString().toLowerCase())) || (member.getLastName().toLowerCase().contains(constraint.toString().toLowerCase())) || (member.getDisplayID().toLowerCase().contains(constraint.toString().toLowerCase()))) {
                            FilterList.add(member);
                        }
                    }

                    results.count = FilterList.size();
                    results.values = FilterList;
                } else {
                    results.count = members.size();
                    results.values = members;
                }

                return results;
            }

            @Override
            public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
                ArrayList<Member> FilterMemberList = (ArrayList<Member>) results.values;

                MemberAdapter memberAdapter = new MemberAdapter(FundTransfer.this, FilterMemberList);
                memberList.setAdapter(memberAdapter);
            }
        }
    }

    /**
     * Serializable, so an instance can be put into an Intent extra or Bundle. Balance is kept as
     * preformatted two-decimal text. The commission fields are package-private, and the rest are
     * private.
     */
    public static class Member implements Serializable {

        /**
         * Empty when the server omits them; stored as the raw strings received.
         */
        String commission_type,commission,is_percent;
        private String mobile;
        private String ID;
        private String FirstName;
        private String LastName;
        private String Balance;
        private String DisplayID;
        private String BusinessName;

        public Member(String ID, String FirstName, String LastName, String Balance, String DisplayID, String BusinessName, String commission_type, String commission, String is_percent, String mobile) {
            this.ID = ID;
            this.FirstName = FirstName;
            this.LastName = LastName;
            this.Balance = Balance;
            this.DisplayID = DisplayID;
            this.BusinessName = BusinessName;
            this.commission_type = commission_type;
            this.commission = commission;
            this.is_percent = is_percent;
            this.mobile = mobile;
        }

        public String getBalance() {
            return Balance;
        }

        public String getBusinessName() {
            return BusinessName;
        }

        public String getCommission() {
            return commission;
        }

        public String getCommission_type() {
            return commission_type;
        }

        public String getDisplayID() {
            return DisplayID;
        }

        public String getFirstName() {
            return FirstName;
        }

        public String getID() {
            return ID;
        }

        public String getIs_percent() {
            return is_percent;
        }

        public String getLastName() {
            return LastName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setBalance(String balance) {
            Balance = balance;
        }

        public void setBusinessName(String businessName) {
            BusinessName = businessName;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public void setCommission_type(String commission_type) {
            this.commission_type = commission_type;
        }

        public void setDisplayID(String displayID) {
            DisplayID = displayID;
        }

        public void setFirstName(String firstName) {
            FirstName = firstName;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public void setIs_percent(String is_percent) {
            this.is_percent = is_percent;
        }

        public void setLastName(String lastName) {
            LastName = lastName;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
