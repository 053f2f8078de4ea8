/*
 * Loads OTT plans for one operator from the server and returns the chosen plan. When the
 * "OperatorID" extra is present, onCreate sends it encrypted as operator_id in the plan-list
 * request. onResult reads a JSON object reply: when "status" is "1" it builds OTTPlan objects from
 * the "data" array and binds them to planList, and otherwise it shows the reply's "message" as a
 * toast. Tapping a row returns the whole OTTPlan in the "Plan" extra with RESULT_OK and closes the
 * screen. There is no search field, and the list is bound once per successful reply.
 */
package com.fennotro.services;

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

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectOTTPlan extends AppCompatActivity implements ResponseListener {

    public ListView planList;
    public RelativeLayout emptyView;

    /**
     * Adapter over the plans parsed from one reply.
     */
    public final class PlanAdapter extends ArrayAdapter<OTTPlan> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<OTTPlan> plans;

        public PlanAdapter(Context context, ArrayList<OTTPlan> plans) {
            super(context, R.layout.ott_plan_view, plans);
            this.context = context;
            this.layoutResId = R.layout.ott_plan_view;
            this.plans = plans;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView txtPlanCode = view.findViewById(R.id.tvPlanCode);
            TextView txtDuration = view.findViewById(R.id.tvDuration);
            TextView txtAmount = view.findViewById(R.id.tvAmount);

            final OTTPlan plan = plans.get(position);

            txtPlanCode.setText(plan.getPlanCode());
            // Combines two fields with the localized days word. For example, duration "1 Month"
            // and duration_in_days "30" give "1 Month [30 <days>]", where <days> is the
            // R.string.days text.
            txtDuration.setText(plan.getDuration() + " [" + plan.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
            txtAmount.setText(plan.getAmount());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Service.class);
                    // putExtra accepts the OTTPlan object itself, so OTTPlan is Serializable or
                    // Parcelable and the caller gets the whole object. The Service class is not
                    // started; setResult only carries the intent back.
                    intent.putExtra("Plan", plan);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleView(view);

            return view;
        }
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        // A reply flagged as an error is ignored and the list stays untouched.
        if (!hasError) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // getString throws if "status" is missing, and the catch below only logs it, with
                // no toast.
                if (jsonObject.getString("status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    ArrayList<OTTPlan> plans = new ArrayList<>();
                    // Each element needs all five keys. A missing key aborts the whole parse, so
                    // no adapter is set and the earlier list stays.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject plan = jsonArray.getJSONObject(i);
                        String id = plan.getString("plan_id");
                        String planCode = plan.getString("planCode");
                        String duration = plan.getString("duration");
                        String duration_in_days = plan.getString("duration_in_days");
                        String amount = plan.getString("amount");

                        plans.add(new OTTPlan(id, planCode, duration, duration_in_days, amount));
                    }

                    PlanAdapter planAdapter = new PlanAdapter(SelectOTTPlan.this, plans);
                    planList.setAdapter(planAdapter);
                    // emptyView shows when "data" is an empty array.
                    planList.setEmptyView(emptyView);
                } else {
                    // The toast shows the server's message unchanged.
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(SelectOTTPlan.this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ottplan);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        planList = findViewById(R.id.lvPlan);
        emptyView = findViewById(R.id.empty_view);

        Intent intent = getIntent();
        // Without "OperatorID" no request is sent, and the list stays blank with no empty view
        // attached.
        if(intent.hasExtra("OperatorID")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("operator_id", AppUtils.encrypt(intent.getStringExtra("OperatorID")));
            new ApiRequestTask(SelectOTTPlan.this, SelectOTTPlan.this, ApiUrls.OTT_PLAN_LIST, map, SelectOTTPlan.this, true).send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow closes the screen like back, with no result set.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
