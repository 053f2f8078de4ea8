/*
 * Shows a list of recharge plans and returns the tapped plan to the calling screen. The plans
 * either arrive ready-made in the Plans extra, optionally with an operator card, or are fetched
 * from the server using the MobileNumber and OperatorID extras, in which case onResult builds the
 * list. Tapping a row sends that plan's amount and description back through setResult and closes
 * the screen.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotro.data.FormFields;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.services.Service;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlansActivity extends AppCompatActivity implements ResponseListener {

    public ListView lvPlans;
    public ImageView ivOperator;
    public CardView cvOperator;
    public TextView tvOperator, tvMobileNumber;

    /**
     * Read only in the fetch path; when plans arrive in the Plans extra, it stays false.
     */
    public Boolean isDynamicService = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvPlans = findViewById(R.id.lvPlans);
        ivOperator = findViewById(R.id.ivOperator);
        cvOperator = findViewById(R.id.cvOperator);
        tvOperator = findViewById(R.id.tvOperator);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);

        // The operator card stays hidden unless the Plans extra comes with all three of Operator,
        // MobileNumber and OperatorImage.
        cvOperator.setVisibility(View.GONE);

        ArrayList<ListDataItem> plans = new ArrayList<>();

        Intent intent = getIntent();
        if (intent.hasExtra("Plans")) {
            // The list passed in is shown as it is; no request is sent on this path.
            plans = (ArrayList<ListDataItem>) intent.getSerializableExtra("Plans");
            PlanAdapter adapter = new PlanAdapter(PlansActivity.this, plans);
            lvPlans.setAdapter(adapter);

            if (intent.hasExtra("Operator") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorImage")) {
                String operator = intent.getStringExtra("Operator");
                String mobileNumber = intent.getStringExtra("MobileNumber");
                byte[] operatorImage = intent.getByteArrayExtra("OperatorImage");

                tvOperator.setText(operator);
                tvMobileNumber.setText(mobileNumber);
                ivOperator.setImageBitmap(AppUtils.bytesToBitmap(operatorImage));

                cvOperator.setVisibility(View.VISIBLE);
            }
        } else if (intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorID")) {
            String mobileNumber = intent.getStringExtra("MobileNumber");
            String operator_id = intent.getStringExtra("OperatorID");

            if (intent.hasExtra("IsDynamicService")) {
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }

            HashMap<String, String> data = new HashMap<>();
            // The number and the operator ID go into the request under the keys number and
            // operator through FormFields.putEncrypted.
            FormFields.putEncrypted(mobileNumber, data, "number", operator_id, "operator");

            ApiRequestTask request = new ApiRequestTask(PlansActivity.this, PlansActivity.this, ApiUrls.GET_PLANS, data, PlansActivity.this, true);
            request.send();
        }

        // The empty view is added to the content using the list's layout params. ListView shows it
        // whenever the adapter is missing or empty, such as while the plans request is still
        // pending.
        View empty = getLayoutInflater().inflate(R.layout.empty_layout, null);
        addContentView(empty, lvPlans.getLayoutParams());
        lvPlans.setEmptyView(empty);
    }

    @Override
    public void onResult(String result, boolean isException) {
        if (!isException) {
            try {
                JSONObject main = new JSONObject(result);

                String desc, rechargeAmount;
                ArrayList<ListDataItem> listDataItems = new ArrayList<>();
                JSONArray records = main.getJSONArray("records");

                for (int i = 0; i < records.length(); i++) {
                    JSONObject jsonObject = records.getJSONObject(i);
                    desc = jsonObject.getString("desc");
                    if (!desc.equals("null")) {
                        rechargeAmount = jsonObject.getString("rs");
                        ListDataItem item = new ListDataItem(0, rechargeAmount, desc);
                        listDataItems.add(item);
                    }
                }

                PlanAdapter adapter = new PlanAdapter(PlansActivity.this, listDataItems);
                lvPlans.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * users is the same list given to the superclass; getView reads each row from it by position.
     */
    public final class PlanAdapter extends ArrayAdapter<ListDataItem> {
        public final Context context;
        public final ArrayList<ListDataItem> users;
        public final int layoutResourceId;

        public PlanAdapter(Context context, ArrayList<ListDataItem> listDataItems) {
            super(context, R.layout.plan_view, listDataItems);
            this.context = context;
            users = listDataItems;
            layoutResourceId = R.layout.plan_view;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call; convertView is not reused.
            View rowView = layoutInflater.inflate(layoutResourceId, null);

            TextView tvPlanAmount = rowView.findViewById(R.id.tvPlanAmount);
            TextView tvDescription = rowView.findViewById(R.id.tvDescription);

            final ListDataItem item = users.get(position);
            tvDescription.setText(item.getDescription());
            tvPlanAmount.setText(item.getRechargeAmount());

            // The result Intent carries the row's trimmed amount and description under Amount and
            // Description. Its target class depends on isDynamicService, but setResult only hands
            // the Intent back to the caller before the screen finishes.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;

                    if (isDynamicService) {
                        intent = new Intent(context, Service.class);
                    } else {
                        intent = new Intent(context, MobileActivity.class);
                    }

                    FormFields.putTrimmedExtra(tvPlanAmount, intent, "Amount");
                    FormFields.putTrimmedExtra(tvDescription, intent, "Description");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyStyle(rowView);
            return rowView;
        }
    }
}
