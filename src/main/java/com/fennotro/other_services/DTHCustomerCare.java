/*
 * Shows DTH operators with their customer care numbers, fetched from the dthCustomerCare endpoint,
 * and places a phone call when a row is tapped. onCreate sends the request behind a shimmer.
 * onResult turns the JSON array into one string map per operator and gives the list to
 * CustomerCareAdapter. A tap dials straight away if CALL_PHONE is already granted, and otherwise
 * only asks for that permission.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.FormFields;
import com.fennotro.data.ViewHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHCustomerCare extends AppCompatActivity implements ResponseListener {

    public RelativeLayout emptyView;
    public ListView careList;
    public ShimmerFrameLayout shimmerLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_customer_care);

        getSupportActionBar().setTitle(R.string.customer_care);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        careList = findViewById(R.id.listView);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        careList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        new ApiRequestTask(DTHCustomerCare.this, this, ApiUrls.dthCustomerCare, new HashMap<String, String>(), this, false).send();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // On error the empty layout is made visible directly, rather than through setEmptyView as
        // on the success path.
        if (!isError) {
            careList.setVisibility(View.VISIBLE);
            ArrayList<HashMap<String, String>> operators = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(result);
                // Every object needs operator_id, operator_name, care_number and icon. The catch
                // covers any exception and the adapter is built after it, so operators parsed
                // before a bad entry are still listed.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String operator_id = jsonObject.getString("operator_id");
                    String operator_name = jsonObject.getString("operator_name");
                    String care_number = jsonObject.getString("care_number");
                    String operator_image = jsonObject.getString("icon");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("operator_id", operator_id);
                    map.put("operator_name", operator_name);
                    map.put("care_number", care_number);
                    // The icon value is stored under operator_image, and the adapter reads it back
                    // by that key, not by icon.
                    map.put("operator_image", operator_image);
                    operators.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CustomerCareAdapter customerCareAdapter = new CustomerCareAdapter(DTHCustomerCare.this, operators);
            careList.setAdapter(customerCareAdapter);
            careList.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class CustomerCareAdapter extends ArrayAdapter<HashMap<String, String>> {

        public final Context context;
        public final ArrayList<HashMap<String, String>> operators;
        public final int ResourceId;
        /**
         * Holds the number of the most recently tapped row and is set on every tap before the
         * permission check.
         */
        public String selectedNumber;

        public CustomerCareAdapter(Context context, ArrayList<HashMap<String, String>> operators) {
            super(context, R.layout.customer_care_view, operators);
            this.context = context;
            this.ResourceId = R.layout.customer_care_view;
            this.operators = operators;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and ignores convertView, so each click listener reads
            // its own row's care number text.
            convertView = LayoutInflater.from(context).inflate(ResourceId, null);

            ImageView ivOperator = convertView.findViewById(R.id.ivOperator);
            TextView txtOperatorName = convertView.findViewById(R.id.tvOperatorName);
            TextView txtCustomerCare = convertView.findViewById(R.id.tvCustomerCare);

            HashMap<String, String> map = operators.get(position);
            String operator_id = map.get("operator_id");
            String operator_name = map.get("operator_name");
            String care_number = map.get("care_number");
            String operator_image = map.get("operator_image");

            // The operator_image value, which is the raw icon string from the reply, is passed to
            // AppUtils.loadBannerImage together with the row's image view.
            AppUtils.loadBannerImage(context, ivOperator, operator_image);

            txtOperatorName.setText(operator_name);
            txtCustomerCare.setText(care_number);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read back from the shown text and trimmed, rather than taken
                    // from the map, so the dialed value matches what the user sees.
                    selectedNumber = FormFields.trimmedText(txtCustomerCare);
                    if (ContextCompat.checkSelfPermission(DTHCustomerCare.this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // the rationale result is not used; the permission is always requested
                        DTHCustomerCare.this.shouldShowRequestPermissionRationale(android.Manifest.permission.CALL_PHONE);
                        // When the permission is missing, the tap only asks for it under request
                        // code 6479 and does not dial.
                        ActivityCompat.requestPermissions(DTHCustomerCare.this, new String[]{android.Manifest.permission.CALL_PHONE}, 6479);
                    } else {
                        dialNumber(selectedNumber);
                    }
                }
            });

            ViewUtils.applyEffect(convertView);
            return convertView;
        }

        /**
         * ACTION_CALL starts the call without a dialer step, which is why the tap handler checks
         * CALL_PHONE first. The number is appended to tel: as it is, so 12345 becomes tel:12345.
         */
        public final void dialNumber(String number) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);
        }
    }
}
