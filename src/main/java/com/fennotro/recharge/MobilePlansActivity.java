/*
 * Shows mobile recharge plans in tabs, one tab per plan type, with a ViewPager holding the pages.
 * The plans come from one of two places. Either the launching intent carries a serialized list
 * under "Plans", or it carries operator and circle IDs, in which case onCreate requests the plans
 * and onResult parses the reply. Both paths then do the same steps: add a tab titled with each
 * plan's type, give the tab count and list to PlansPagerAdapter, and mirror pager swipes back to
 * the tabs. The operator card stays hidden unless the intent supplies the operator details.
 */
package com.fennotro.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.PlansPagerAdapter;
import com.fennotro.data.ResponseListener;

import app.paymentmenu.MobilePlansTabListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePlansActivity extends AppCompatActivity implements ResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ImageView operatorImage;
    public CardView operatorCard;
    public TextView operatorNameText, mobileNumberText;

    /**
     * Set only in the fetch branch of onCreate and read later in onResult, which is the only place
     * it is passed to the adapter.
     */
    public Boolean isDynamicService = false;

    @Override
    public final void onResult(String result, boolean isFailure) {
        if (!isFailure) {
            ArrayList<MobilePlan> mobilePlans = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Any status other than "1" leaves mobilePlans empty, so no tabs are added and the
                // adapter gets zero pages.
                if (jsonObject.getString("status").equals("1")) {
                    JSONObject records = jsonObject.getJSONObject("records");
                    Iterator<String> keys = records.keys();

                    // Each key of "records" is a plan type holding its list of plans
                    while (keys.hasNext()) {
                        // Tab order follows the iteration order of the keys in "records".
                        String type = keys.next();
                        JSONArray planJSONArray = records.getJSONArray(type);
                        ArrayList<MobilePlanDetails> mobilePlanDetails = new ArrayList<>();
                        for (int a = 0; a < planJSONArray.length(); a++) {
                            JSONObject jsonObject1 = planJSONArray.getJSONObject(a);
                            // Each of "rs", "desc" and "validity" is required; a missing one
                            // throws and ends parsing, but plan types already added to mobilePlans
                            // are kept and still get tabs.
                            String amount = jsonObject1.getString("rs");
                            String description = jsonObject1.getString("desc");
                            String validity = jsonObject1.getString("validity");
                            mobilePlanDetails.add(new MobilePlanDetails(description, amount, validity));
                        }
                        mobilePlans.add(new MobilePlan(type, mobilePlanDetails, Boolean.FALSE, new ArrayList<>()));
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Tabs must exist before the adapter is built, because the adapter receives
            // tabLayout.getTabCount().
            for (int i = 0; i < mobilePlans.size(); i++) {
                MobilePlan mobilePlan = mobilePlans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(mobilePlan.getType()));
            }

            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), mobilePlans, isDynamicService);
            viewPager.setAdapter(adapter);
            // Swiping the pager selects the matching tab; the next line wires tab selection
            // through MobilePlansTabListener.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new MobilePlansTabListener(this));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        operatorImage = findViewById(R.id.ivOperator);
        operatorCard = findViewById(R.id.cvOperator);
        operatorNameText = findViewById(R.id.tvOperator);
        mobileNumberText = findViewById(R.id.tvMobileNumber);
        // Hidden by default; each branch below shows it only after filling it from the intent.
        operatorCard.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent.hasExtra("Plans")) {
            // Unchecked cast: the extra is expected to be the serialized list of MobilePlan built
            // by the caller.
            ArrayList<MobilePlan> mobilePlans = (ArrayList<MobilePlan>) intent.getSerializableExtra("Plans");
            for (int i = 0; i < mobilePlans.size(); i++) {
                MobilePlan mobilePlan = mobilePlans.get(i);
                tabLayout.addTab(tabLayout.newTab().setText(mobilePlan.getType()));
            }

            // The three-argument constructor is used here, so isDynamicService is not passed in
            // this mode.
            PlansPagerAdapter adapter = new PlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), mobilePlans);
            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Moves the pager to the tapped tab; unselect and reselect do nothing.
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // All three extras are needed before the card is shown; otherwise the plans still
            // appear, but without the operator card.
            if (intent.hasExtra("Operator") && intent.hasExtra("MobileNumber") && intent.hasExtra("OperatorImage")) {
                String operatorName = intent.getStringExtra("Operator");
                String mobileNumber = intent.getStringExtra("MobileNumber");
                byte[] byteArray = intent.getByteArrayExtra("OperatorImage");

                operatorNameText.setText(operatorName);
                mobileNumberText.setText(mobileNumber);
                operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byteArray));
                operatorCard.setVisibility(View.VISIBLE);
            }
        } else if (intent.hasExtra("OperatorID") && intent.hasExtra("Operator") && intent.hasExtra("OperatorImage") && intent.hasExtra("CircleID") && intent.hasExtra("Circle")) {
            // Reached only when no plans were passed and all five operator and circle extras are
            // present.
            String operatorID = intent.getStringExtra("OperatorID");
            String operator = intent.getStringExtra("Operator");
            String circleID = intent.getStringExtra("CircleID");
            String circle = intent.getStringExtra("Circle");
            byte[] byteArray = intent.getByteArrayExtra("OperatorImage");

            operatorNameText.setText(operator);
            // In this mode the circle name goes into the field otherwise used for the mobile
            // number.
            mobileNumberText.setText(circle);
            operatorImage.setImageBitmap(AppUtils.bytesToBitmap(byteArray));
            operatorCard.setVisibility(View.VISIBLE);

            if (intent.hasExtra("IsDynamicService")) {
                // Defaults to false when the extra cannot be read as a boolean.
                isDynamicService = intent.getBooleanExtra("IsDynamicService", false);
            }

            // No plans were passed in, so fetch them for the operator and circle
            HashMap<String, String> params = new HashMap<>();
            params.put("operator", AppUtils.encrypt(operatorID));
            params.put("circle", AppUtils.encrypt(circleID));

            // Passing this as the listener routes the reply to onResult, which builds the tabs.
            new ApiRequestTask(this, this, ApiUrls.MOBILE_PLANS, params, this, Boolean.TRUE).send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
