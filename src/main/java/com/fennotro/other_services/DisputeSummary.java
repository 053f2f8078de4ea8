/*
 * Shows the user's disputes as a list fetched from the server and lets the user raise a new one.
 * onCreate shows the shimmer placeholder and calls fetchDisputes. The reply comes back through
 * onResult, which turns the JSON array into DisputeItem rows and hands them to DisputeAdapter. The
 * floating button opens the Dispute screen under request code 1234, and a RESULT_OK back under
 * that code triggers a refresh. The isDmt flag is read from the launching intent; it narrows the
 * request and is passed on to the Dispute screen.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.RequestTypes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisputeSummary extends AppCompatActivity implements ResponseListener {

    /**
     * Set only from the "isDMT" intent extra. When true, the list request asks for dispute type 2,
     * and the new-dispute screen receives the same flag.
     */
    public Boolean isDmt = false;
    public ListView listView;
    public FloatingActionButton fabDispute;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            listView.setVisibility(View.VISIBLE);
            // The returned list collects the rows. It is filled below and wrapped in the adapter
            // even if parsing stops partway.
            ArrayList<DisputeItem> DisputeItems = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                // A JSONException on any element ends the loop, but the rows parsed before it are
                // still shown, because the adapter is built after the try block.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String DisputeID = jsonObject.getString("dispute_id");
                    String DisputeMessage = jsonObject.getString("dispute_message");
                    String Status = jsonObject.getString("status");
                    String AdminRemark = jsonObject.getString("admin_remark");
                    String DisputeDate = jsonObject.getString("dispute_date");

                    String date = "";
                    try {
                        // Converts the server's 24-hour timestamp to a 12-hour one with a marker,
                        // e.g. 14:05:09 becomes 02:05:09 PM. If parsing fails, the row keeps an
                        // empty date rather than dropping the dispute.
                        Date PrevDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(DisputeDate);
                        date = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa").format(PrevDate);
                    }catch (ParseException e){
                        e.printStackTrace();
                    }

                    String TransactionID = "";
                    // Rows that carry a "number" show it unchanged. Otherwise the txn_id is shown
                    // with a "Tx. ID " prefix.
                    if(jsonObject.has("number")){
                        TransactionID = jsonObject.getString("number");
                    }else{
                        String ActualTransactionID = jsonObject.getString("txn_id");
                        TransactionID = "Tx. ID " + ActualTransactionID;
                    }

                    DisputeItems.add(new DisputeItem(TransactionID, DisputeMessage, Status, AdminRemark, date));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            DisputeAdapter adapter = new DisputeAdapter(this, DisputeItems);
            listView.setAdapter(adapter);
            // With zero disputes, the empty view takes the list's place.
            listView.setEmptyView(emptyView);
        } else {
            // On an error no adapter is set, so the list keeps whatever it showed before, or the
            // empty view if nothing has loaded yet.
            shimmerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * isRefresh is passed straight to ApiRequestTask: the first load passes false, and the reload
     * after a new dispute passes true. Without isDmt, the request carries no parameters.
     */
    public final void fetchDisputes(Boolean isRefresh) {
        HashMap<String, String> hmParams = new HashMap<>();
        if (isDmt) {
            // The dispute type goes through AppUtils.encrypt instead of being sent as the plain
            // value.
            hmParams.put("dispute_type", AppUtils.encrypt("2"));
        }
        ApiRequestTask volleyRequest = new ApiRequestTask(this, this, ApiUrls.DISPUTE_LIST, hmParams, this, isRefresh);
        volleyRequest.send();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1234 matches the request code used by the floating button, so only the new-dispute
        // screen returning RESULT_OK reloads the list.
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                fetchDisputes(true);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispute_summary);

        getSupportActionBar().setTitle(R.string.raise_dispute_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        if(intent.hasExtra("isDMT")){
            isDmt = intent.getBooleanExtra("isDMT",false);
        }

        listView = findViewById(R.id.lvDisputeList);
        fabDispute = findViewById(R.id.fabDispute);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The list stays hidden behind the shimmer until onResult makes it visible.
        listView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        fetchDisputes(false);

        fabDispute.setOnClickListener(v -> {
            Intent disputeIntent =  new Intent(DisputeSummary.this, Dispute.class);
            disputeIntent.putExtra("isDMT", isDmt);
            startActivityForResult(disputeIntent,1234);
        });

        ViewUtils.setupButton(fabDispute);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes this screen before the default up handling runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Immutable row model holding display-ready text already formatted in onResult. It is an inner
     * class, so instances belong to an activity instance.
     */
    public final class DisputeItem {
        public final String transactionId;
        public final String message;
        public final String status;
        public final String adminRemark;
        public final String date;

        public DisputeItem(String transactionId, String message, String status, String adminRemark, String date) {
            this.transactionId = transactionId;
            this.message = message;
            this.status = status;
            this.adminRemark = adminRemark;
            this.date = date;
        }
    }

    /**
     * Builds each row from list_item_dispute and maps the status text to a label and colour.
     * getResources comes from the enclosing activity.
     */
    public final class DisputeAdapter extends ArrayAdapter<DisputeItem> {
        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<DisputeItem> items;

        public DisputeAdapter(Context context, ArrayList<DisputeItem> items) {
            super(context, R.layout.list_item_dispute, items);
            this.context = context;
            this.layoutResourceId = R.layout.list_item_dispute;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so nothing from an earlier row carries over
            // into this one.
            View rowView = LayoutInflater.from(context).inflate(layoutResourceId, null);
            TextView tvTransactionId = rowView.findViewById(R.id.tvTransactionID);
            TextView tvStatus = rowView.findViewById(R.id.tvStatus);
            TextView tvDate = rowView.findViewById(R.id.tvDate);
            TextView tvMessage = rowView.findViewById(R.id.tvMessage);
            TextView tvAdminRemark = rowView.findViewById(R.id.tvAdminRemark);

            DisputeItem item = items.get(position);
            tvTransactionId.setText(item.transactionId);
            tvDate.setText(item.date);

            tvMessage.setText(item.message);
            // The remark is prefixed with the localized label, so an empty remark still shows the
            // label and colon.
            tvAdminRemark.setText(getResources().getString(R.string.admin_remark)+ ": " + item.adminRemark);

            // Compared case-insensitively against the RequestTypes constants. The first maps to
            // processed in green, the second to processing in yellow, and the third to pending in
            // yellow.
            String status = item.status;

            // Unknown statuses leave the status text as inflated
            if (status.equalsIgnoreCase(RequestTypes.typeOne.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.processed);
            } else if (status.equalsIgnoreCase(RequestTypes.typeTwo.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.processing);
            } else if (status.equalsIgnoreCase(RequestTypes.typeThree.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            }

            return rowView;
        }
    }
}
