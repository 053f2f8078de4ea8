/*
 * Shows the signed-in user's commission and surcharge rates per operator, grouped by service.
 * onCreate hides the list behind a shimmer and posts the encrypted auth token to the commission
 * endpoint. onResult parses the JSON array into CommissionItem rows, collects the distinct service
 * names and turns each one into a chip. Checking a chip builds a CommissionAdapter over that
 * service's rows, and the adapter formats each rate from its type and flat/percent codes. The
 * commissions list is shared: onResult fills it and the chip listener reads from it.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.ViewHelpers;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FilterCodes;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.ResponseListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommission extends AppCompatActivity implements ResponseListener {

    /**
     * Position of the chip that is checked after each load, so the first service found in the
     * response is the one shown at first.
     */
    public final static int defaultIndex = 0;
    public ListView listView;
    public ChipGroup chipGroup;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    /**
     * All rows from the latest response. onResult replaces and refills this list, and the chip
     * listener picks subsets from it.
     */
    public ArrayList<CommissionItem> commissions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_commission);

        getSupportActionBar().setTitle(R.string.my_commission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.lvCommission);
        chipGroup = findViewById(R.id.chip_group);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        HashMap<String, String> data = new HashMap<>();
        data.put("user_id", AppUtils.encrypt(AppUtils.authToken));

        // The list stays hidden behind the shimmer until a response arrives.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);

        // The request is sent as soon as the screen is built. This activity is both the context
        // and the ResponseListener, so the JSON reply lands in onResult.
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.MY_COMMISSION, data, this, false);
        apiRequestTask.send();

        // Each change of the checked chip builds a new adapter instead of filtering the old one. A
        // chip's text is the service name it was made from in onResult, so matching ServiceType by
        // equality picks exactly that service's rows.
        chipGroup.setOnCheckedChangeListener(new
                ChipGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChipGroup group, @IdRes int checkedId) {
                        Chip chip = group.findViewById(checkedId);
                        // findViewById returns null when checkedId names no chip, for instance
                        // when the check is cleared, and the list then keeps its current adapter.
                        if (chip != null) {
                            CommissionAdapter adapter;
                            String filter = chip.getText().toString();
                            ArrayList<CommissionItem> selectedCommissions = new ArrayList<>();

                            // A blank chip label stands for all rows. In that case the adapter
                            // gets the shared commissions list itself, not a copy.
                            if(filter.equals("")){
                                selectedCommissions = commissions;
                            } else {
                                for (CommissionItem i : commissions) {
                                    if (i.ServiceType.equals(filter)) {
                                        selectedCommissions.add(i);
                                    }
                                }
                            }

                            adapter = new CommissionAdapter(MyCommission.this, selectedCommissions);
                            listView.setAdapter(adapter);
                            // The empty view appears whenever the chosen service has no rows.
                            listView.setEmptyView(emptyView);
                        }
                    }
                });
    }

    @Override
    public void onResult(String result, boolean isConnectionError) {
        if (!isConnectionError) {
            try {
                // The list is made visible before parsing starts, so a malformed response leaves a
                // visible list with no new adapter.
                listView.setVisibility(View.VISIBLE);
                commissions = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);

                // Distinct service names in first-seen order, one chip each.
                ArrayList<String> services = new ArrayList<>();

                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Every key is read with getString, so a missing key throws JSONException.
                    // That ends the whole parse, and no chips are rebuilt.
                    String OperatorName = object.getString("operator_name").trim();
                    String ServiceType = object.getString("service");
                    String CommissionSurcharge = object.getString("commission_surcharge");
                    String IsSurcharge = object.getString("type");
                    String IsFlat = object.getString("is_flat_percent");
                    String OperatorID = object.getString("operator_id");
                    String operator_image = object.getString("icon");

                    BigDecimal b;

                    // A rate that is not a number is shown as 0 instead of failing the row.
                    try {
                        b = new BigDecimal(CommissionSurcharge);
                    } catch (Exception e) {
                        b = BigDecimal.ZERO;
                    }
                    // stripTrailingZeros followed by toPlainString normalises the rate text. For
                    // example, 10.500 becomes 10.5, and 100 stays 100 instead of the 1E+2 that
                    // stripTrailingZeros alone would print.
                    CommissionItem item = new CommissionItem(OperatorName, ServiceType, b.stripTrailingZeros().toPlainString(), IsSurcharge, IsFlat, OperatorID, operator_image);
                    commissions.add(item);

                    // Keeps each service once. For example, rows with services A, B, A give chips
                    // A and B, in that order.
                    if (!services.contains(ServiceType)) services.add(ServiceType);
                }

                // Old chips are removed first so that a repeated response does not double them.
                chipGroup.removeAllViews();
                for (int i = 0; i < services.size(); i++) {
                    Chip chip = (Chip) LayoutInflater.from(this).inflate(R.layout.commission_chip_view, null);
                    chip.setText(services.get(i));
                    chipGroup.addView(chip);
                }
                // With an empty array there is no chip to check, so no adapter is set and the list
                // stays blank.
                if(services.size() > 0) {
                    Chip defaultChip = (Chip) chipGroup.getChildAt(defaultIndex);
                    defaultChip.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            shimmerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Lists one row per CommissionItem. items is the exact list handed in, which is the shared
     * commissions list when all rows are shown.
     */
    public class CommissionAdapter extends ArrayAdapter<CommissionItem> {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<CommissionItem> items;
        public CommissionFilter filter;

        public CommissionAdapter(MyCommission context, ArrayList<CommissionItem> items) {
            super(context, R.layout.list_item_commission, items);
            this.context = context;
            this.layoutResourceId = R.layout.list_item_commission;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutResourceId, null);

            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            TextView tvCommission = convertView.findViewById(R.id.tvCommission);
            TextView tvServiceType = convertView.findViewById(R.id.tvServiceType);
            ImageView imageView = convertView.findViewById(R.id.imageView);

            final CommissionItem item = items.get(position);
            tvOperator.setText(item.OperatorName);
            tvServiceType.setText(item.ServiceType);
            AppUtils.loadBannerImage(context, imageView, item.operator_image);

            String commission = "";

            // IsSurcharge and IsFlat are compared with the string forms of the FilterCodes and
            // OptionCodes constants. FIRST_CODE produces a percent rate and SECOND_CODE a rupee
            // amount. FILTER_TWO adds the surcharge label, while FILTER_ONE shows a plain percent
            // or a flat rupee commission. For example, rate 2.5 with FILTER_TWO and FIRST_CODE
            // reads "2.5 % " followed by the surcharge string. A pair matching none of the four
            // branches leaves the text empty.
            if (item.IsSurcharge.equals(FilterCodes.FILTER_TWO.toString()) && item.IsFlat.equals(OptionCodes.FIRST_CODE.toString())) {
                commission = item.CommissionSurcharge + " % " + getResources().getString(R.string.surcharge);
            } else if (item.IsSurcharge.equals(FilterCodes.FILTER_ONE.toString()) && item.IsFlat.equals(OptionCodes.SECOND_CODE.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + item.CommissionSurcharge + " " + getResources().getString(R.string.flat);
            }  else if (item.IsSurcharge.equals(FilterCodes.FILTER_ONE.toString()) && item.IsFlat.equals(OptionCodes.FIRST_CODE.toString())) {
                commission = item.CommissionSurcharge + " %" ;
            } else if (item.IsSurcharge.equals(FilterCodes.FILTER_TWO.toString()) && item.IsFlat.equals(OptionCodes.SECOND_CODE.toString())) {
                commission = getResources().getString(R.string.rupee) + " " + item.CommissionSurcharge + " " + getResources().getString(R.string.surcharge);
            }

            tvCommission.setText(commission);

            return convertView;
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Created once per adapter on first request and reused afterwards.
            if (filter == null) {
                filter = new CommissionFilter();
            }
            return filter;
        }

        /**
         * Matches on operator name, case-insensitively and by substring. For example, "tel"
         * matches "Tel One" and "HOTEL".
         */
        public class CommissionFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty constraint returns the adapter's full items list unchanged.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<CommissionItem> filteredItems = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        CommissionItem item = items.get(i);
                        if (item.OperatorName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    results.count = items.size();
                    results.values = items;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Results are shown by swapping in a new adapter over the matched rows, so later
                // filtering runs against those rows, not the full list.
                ArrayList<CommissionItem> filteredItems = (ArrayList<CommissionItem>) results.values;
                CommissionAdapter adapter = new CommissionAdapter(MyCommission.this, filteredItems);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Immutable row for one operator's rate. CommissionSurcharge holds the normalised number text
     * from onResult, and IsSurcharge and IsFlat hold the raw codes that getView matches.
     */
    public class CommissionItem {

        public final String ServiceType;
        public final String CommissionSurcharge;
        public final String IsSurcharge;
        public final String IsFlat;
        public final String OperatorID;
        public final String OperatorName;
        public final String operator_image;

        public CommissionItem(String OperatorName, String ServiceType, String CommissionSurcharge, String IsSurcharge, String IsFlat, String OperatorID, String operator_image) {
            this.OperatorName = OperatorName;
            this.ServiceType = ServiceType;
            this.CommissionSurcharge = CommissionSurcharge;
            this.IsSurcharge = IsSurcharge;
            this.IsFlat = IsFlat;
            this.OperatorID = OperatorID;
            this.operator_image = operator_image;
        }

        @NonNull
        @Override
        public String toString() {
            return "Commission{" +
                    "OperatorName='" + OperatorName + '\'' +
                    ", ServiceType='" + ServiceType + '\'' +
                    ", CommissionSurcharge='" + CommissionSurcharge + '\'' +
                    ", IsSurcharge='" + IsSurcharge + '\'' +
                    ", IsFlat='" + IsFlat + '\'' +
                    ", OperatorID='" + OperatorID + '\'' +
                    ", operator_image='" + operator_image + '\'' +
                    '}';
        }
    }
}
