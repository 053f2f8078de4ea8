/*
 * Requests the plan list for the operator id passed in the launching intent, turns the response
 * into plans that each carry several priced options, and shows one row per plan. onCreate sends
 * the request with this activity as the listener, and onResult builds a PlanAdapter from whatever
 * plans parsed and sets it on planList. Each row gets one chip per option. Checking a chip writes
 * that option's amount into the row's amount view through AmountCheckListener. Tapping the row
 * returns the text in that view as the Amount extra and closes the screen, so the caller receives
 * the amount of the chip checked last.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DTHPlansActivity extends AppCompatActivity implements ResponseListener {

    public ListView planList;

    /**
     * One option of a plan: amount is the value from the response and label is its key, which is
     * shown on the chip.
     */
    public final class PlanOption {
        public final String amount;
        public final String label;

        public PlanOption(String amount, String label) {
            this.amount = amount;
            this.label = label;
        }
    }

    public final class Plan {
        public final String planName;
        public final String description;
        public final ArrayList<PlanOption> options;

        public Plan(String planName, String description, ArrayList<PlanOption> options) {
            this.planName = planName;
            this.description = description;
            this.options = options;
        }
    }


    public final class PlanAdapter extends ArrayAdapter<Plan> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<Plan> plans;

        public PlanAdapter(Context context, ArrayList<Plan> plans) {
            super(context, R.layout.dth_plan_view, plans);
            this.context = context;
            this.layoutId = R.layout.dth_plan_view;
            this.plans = plans;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so every call inflates a new row and builds its chips and
            // listeners afresh.
            View view = LayoutInflater.from(this.context).inflate(this.layoutId, null);

            TextView amountView = (TextView) view.findViewById(R.id.tvPlanAmount);
            TextView descriptionView = (TextView) view.findViewById(R.id.tvDescription);
            TextView planNameView = (TextView) view.findViewById(R.id.tvPlanName);
            ChipGroup chipGroup = (ChipGroup) view.findViewById(R.id.chipGroup);

            Plan plan = plans.get(position);

            descriptionView.setText(plan.description);
            planNameView.setText(plan.planName);
            chipGroup.removeAllViews();

            // Chips
            for(int i = 0; i < plan.options.size(); i++) {
                Chip chip = (Chip) LayoutInflater.from(context).inflate(R.layout.validity_view, null);
                PlanOption option = plan.options.get(i);
                chip.setText(option.label);

                // The listener is attached before the first chip is checked below, so that check
                // already fills amountView.
                chip.setOnCheckedChangeListener(new AmountCheckListener(option, amountView));

                // A plan with no options gets no chip checked, and amountView keeps its layout
                // text.
                if(i == 0) { // Selecting the first chip by default
                    chip.setChecked(true);
                }

                chipGroup.addView(chip);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DTHActivity.class);
                    // Read at tap time, so the extra holds the amount of whichever chip in this
                    // row was checked last.
                    FormFields.putTrimmedExtra(amountView, intent, "Amount");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // On an error result nothing is rebuilt and the list keeps its current adapter.
        if (!isError) {
            ArrayList<Plan> plans = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Only status "1" carries plans; they sit under data.Plan when data is present,
                // otherwise under message.Plan.
                if(jsonObject.getString("status").equals("1")) {
                    JSONArray array;
                    if(jsonObject.has("data")) {
                        array = jsonObject.getJSONObject("data").getJSONArray("Plan");
                    } else {
                        array = jsonObject.getJSONObject("message").getJSONArray("Plan");
                    }

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObj = array.getJSONObject(i);
                        JSONObject RS = jsonObj.getJSONObject("rs");
                        String desc = jsonObj.getString("desc");
                        String plan_name = jsonObj.getString("plan_name");

                        // The rs keys are found by serialising it, dropping the outer braces and
                        // splitting on commas, then wrapping each piece back into a one-key
                        // object. Example: {"1 Month":"199","3 Months":"550"} splits into "1
                        // Month":"199" and "3 Months":"550", giving options labelled 1 Month and 3
                        // Months in the order toString lists them.
                        String jData = RS.toString();
                        jData = jData.substring(1, jData.length() - 1);
                        String[] mKeyPairs = jData.split(",");

                        ArrayList<PlanOption> options = new ArrayList<>();
                        for (int j = 0; j < mKeyPairs.length; j++) {
                            // An empty rs yields one empty piece, so keys().next() throws; a key
                            // or value containing a comma also breaks a piece. Either way the
                            // outer catch ends parsing at this plan.
                            String key = "{" + mKeyPairs[j] + "}";
                            JSONObject jRecord = new JSONObject(key);
                            String keyName = jRecord.keys().next();
                            // The value is read from rs by key, so a numeric value comes back as
                            // its text form.
                            String value = RS.getString(keyName);

                            PlanOption option = new PlanOption(value, keyName);
                            options.add(option);
                        }

                        Plan plans1 = new Plan(plan_name, desc, options);
                        plans.add(plans1);
                    }
                } else {
                    // A status other than "1" shows the response message and leaves plans empty.
                    String message = jsonObject.getString("message");
                    AppUtils.showMessage(this, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            PlanAdapter adapter = new PlanAdapter(this, plans);
            planList.setAdapter(adapter);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_d_t_h_plans);

        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        planList = (ListView) findViewById(R.id.lvPlans);

        Intent intent = getIntent();
        // Without OperatorID no request is sent and the empty view stays up.
        if (intent.hasExtra("OperatorID")) {
            String operatorID = intent.getStringExtra("OperatorID");

            HashMap<String, String> params = new HashMap<>();
            // The operator id is encrypted before it is sent as operator_id.
            params.put("operator_id", AppUtils.encrypt(operatorID));
            
            new ApiRequestTask(this, this, ApiUrls.planListUrl, params, this, true).send();
        }

        View emptyView = getLayoutInflater().inflate(R.layout.empty_layout, null);

        // The empty view is added to the content with the list's layout params so it takes the
        // list's place; the ListView shows it whenever its adapter has no rows.
        addContentView(emptyView, planList.getLayoutParams());
        planList.setEmptyView(emptyView);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
