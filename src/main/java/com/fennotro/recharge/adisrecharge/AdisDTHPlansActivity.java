/*
 * Fetches the DTH plans for an operator and zone given in the launching intent and shows them as
 * tabs, one tab per package type. onCreate encrypts both values and sends them to
 * ApiUrls.ADIS_DTH_PLANS_URL through an ApiRequestTask that reports back to onResult. onResult
 * parses the JSON into DTHPlan groups, each holding the DTHPlanDetails of one package type. It
 * then adds a tab per group and binds a DTHPlansPagerAdapter, so tab i and page i refer to group
 * i. Each page is a DthPlansFragment built from that group's details.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recharge.ui.DthPlansFragment;
import app.recharge.ui.DthPlansTabListener;

public class AdisDTHPlansActivity extends AppCompatActivity implements ResponseListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthplans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        Intent dthPlansIntent = getIntent();
        // Without both extras no request is sent from here, and no tabs are built.
        if(dthPlansIntent.hasExtra("OperatorID") && dthPlansIntent.hasExtra("zone")){
            String operator_id = dthPlansIntent.getStringExtra("OperatorID");
            String zone = dthPlansIntent.getStringExtra("zone");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("operator_id", AppUtils.encrypt(operator_id));
            hashMap.put("zone", AppUtils.encrypt(zone));

            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.ADIS_DTH_PLANS_URL, hashMap, this, true);
            task.send();
        }
    }

    @Override
    public final boolean onSupportNavigateUp(){
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String Result, boolean isActivity) {
        // Only results with isActivity false are parsed; any other result leaves the screen
        // unchanged.
        if (!isActivity) {
            ArrayList<DTHPlan> plans = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(Result);
                // Any status other than "1" leaves plans empty, so no tabs are added and no toast
                // is shown.
                if (object.getString("status").equals("1")) {
                    JSONArray jsonArray = object.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String packageName = jsonObject.getString("packagename");
                        String money = jsonObject.getString("amount");
                        String money_3 = jsonObject.getString("amount_3");
                        String money_6 = jsonObject.getString("amount_6");
                        String money_12 = jsonObject.getString("amount_12");
                        String description = jsonObject.getString("description");
                        String package_type = jsonObject.getString("package_type");
                        String package_language = jsonObject.getString("package_language");
                        String packageID = jsonObject.getString("packageid");

                        // package_type is not passed into the details object; it is used only to
                        // choose the group below.
                        DTHPlanDetails planDetails = new DTHPlanDetails(packageName, money, money_3, money_6, money_12, description, package_language, packageID);

                        // Group plans by package type
                        int typePosition = -1;
                        // Linear search for an existing group with the same package type; equals
                        // is case-sensitive, so "Combo" and "COMBO" would form separate groups.
                        for (int j = 0; j < plans.size(); j++) {
                            if (plans.get(j).getPackage_type().equals(package_type)) {
                                typePosition = j;
                                break;
                            }
                        }
                        if (typePosition > -1) {
                            DTHPlan plan = plans.get(typePosition);
                            ArrayList<DTHPlanDetails> planDetailsList = plan.getDetailsList();
                            planDetailsList.add(planDetails);
                            // The details list is changed in place, then set back, and the plan is
                            // stored again at the same index.
                            plan.setDetailsList(planDetailsList);
                            plans.set(typePosition, plan);
                        } else {
                            ArrayList<DTHPlanDetails> newDetailsList = new ArrayList<>();
                            newDetailsList.add(planDetails);
                            DTHPlan plan = new DTHPlan(package_type, newDetailsList);
                            // COMBO plans always come first
                            if (package_type.equalsIgnoreCase("COMBO")) {
                                plans.add(0, plan);
                            } else {
                                plans.add(plan);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure the toast is shown, and the groups built before the failure still
                // become tabs below.
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            }

            for (int i = 0; i < plans.size(); i++) {
                DTHPlan plan = plans.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getPackage_type());
                tabLayout.addTab(tab);
                // The page count is the tab count, which after the last pass equals the number of
                // groups.
                DTHPlansPagerAdapter plansPagerAdapter = new DTHPlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans);
                viewPager.setAdapter(plansPagerAdapter);
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new DthPlansTabListener(this));
            }
        }
    }

    public final class DTHPlansPagerAdapter extends FragmentPagerAdapter {
        public final int count;
        public final ArrayList<DTHPlan> plans;

        public DTHPlansPagerAdapter(FragmentManager fm, int count, ArrayList<DTHPlan> plans) {
            super(fm);
            this.count = count;
            this.plans = plans;
        }

        @Override
        public final int getCount() {
            return count;
        }

        @Override
        public final Fragment getItem(int position) {
            // Position indexes the group list directly, so count must not exceed its size.
            ArrayList<DTHPlanDetails> plansList = plans.get(position).getDetailsList();
            Bundle args = new Bundle();
            // The group's details reach the fragment as a Serializable argument under the
            // "plansList" key.
            args.putSerializable("plansList", plansList);
            Fragment fragment = new DthPlansFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
