/*
 * Shows the mobile recharge plans for an operator, number and circle as tabs, one tab per plan
 * type returned by the server, and lets the user switch circle. onCreate reads operator and number
 * from the intent, starts a CircleListRequest whose result arrives in onCircles, and fetches plans
 * at once with the default circle id. fetchPlans sends the encrypted operator, circle and number
 * to ApiUrls.ADIS_MOBILE_PLANS_URL, and onResult rebuilds all tabs and the PlansPagerAdapter from
 * each reply. onCircleClick lists the received circles in a popup; picking one updates circleId
 * and the label, then fetches again.
 */
package com.fennotro.recharge.adisrecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fennotro.data.CircleListRequest;
import com.google.android.material.tabs.TabLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Circle;
import com.fennotro.data.CircleListener;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.PlansPagerAdapter;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.recharge.ui.MobilePlansTabListener;

public class AdisMobilePlansActivity extends AppCompatActivity implements CircleListener, ResponseListener {

    /**
     * operatorId and mobileNumber stay empty strings if any of the three extras is missing, and
     * fetchPlans still sends them.
     */
    public String operatorId = "", circleId = "10", mobileNumber = "";
    public TextView operatorView, circleView;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    /**
     * Starts empty, so onCircleClick can run before onCircles; the popup then has no items.
     */
    public ArrayList<Circle> circles = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_mobile_plans);
        getSupportActionBar().setTitle(R.string.select_plan);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        operatorView = findViewById(R.id.tvOperator);
        circleView = findViewById(R.id.tvCircle);

        // The label is set directly and is not derived from circleId, which keeps its default
        // value until the user picks a circle.
        circleView.setText("Karnataka");

        Intent mobilePlansIntent = getIntent();
        if (mobilePlansIntent.hasExtra("operator_id") && mobilePlansIntent.hasExtra("operator_name")
                && mobilePlansIntent.hasExtra("mobile")) {
            operatorId = mobilePlansIntent.getStringExtra("operator_id");
            operatorView.setText(mobilePlansIntent.getStringExtra("operator_name"));
            mobileNumber = mobilePlansIntent.getStringExtra("mobile");
        }

        CircleListRequest task = new CircleListRequest(AdisMobilePlansActivity.this, 6,
                this, AdisMobilePlansActivity.this);
        task.send();

        // Plans are requested without waiting for the circle list, using the default circleId.
        fetchPlans();

        ViewUtils.setUpTextView(circleView);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void fetchPlans() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Reads the current fields on each call, so a call after a circle pick sends the newly
        // chosen circleId.
        hashMap.put("operator_id", AppUtils.encrypt(operatorId));
        hashMap.put("circle", AppUtils.encrypt(circleId));
        hashMap.put("number", AppUtils.encrypt(mobileNumber));

        ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.ADIS_MOBILE_PLANS_URL, hashMap,
                this, true);
        task.send();
    }

    @Override
    public final void onCircles(ArrayList<Circle> circles) {
        // Replaces the list reference; the popup built on the next click uses it.
        this.circles = circles;
    }

    public void onCircleClick(View view) {
        PopupMenu popupMenu = new PopupMenu(AdisMobilePlansActivity.this, circleView);
        for (int i = 0; i < circles.size(); i++) {
            Circle circle = circles.get(i);
            Integer circle_id;

            try {
                // The circle id doubles as the menu item id; an id that does not parse as an int
                // becomes 0, and picking that item then sends "0" as the circle.
                circle_id = Integer.parseInt(circle.getCircle_id());
            } catch (Exception e) {
                circle_id = 0;
            }

            // Passing i as the order keeps the menu items in the list's order.
            popupMenu.getMenu().add(0, circle_id, i, circle.getCircle_name());
        }
        // Selecting a circle reloads the plans for it
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                // The id makes a round trip through int, so "10" comes back as "10", while "05"
                // would come back as "5".
                circleId = String.valueOf(item.getItemId());
                circleView.setText(item.getTitle());
                fetchPlans();
                return true;
            }
        });

        popupMenu.show();
    }

    @Override
    public final void onResult(String Result, boolean isActivity) {
        // Only results with isActivity false are handled.
        if (!isActivity) {
            ArrayList<MobilePlan> plans = new ArrayList<>();
            try {
                JSONObject object = new JSONObject(Result);
                if (object.getString("status").equals("1")) {
                    JSONObject records = object.getJSONObject("records");
                    // Each top-level key of records is a plan type and becomes one group, in the
                    // order records.keys() yields them.
                    Iterator<String> iterator = records.keys();
                    while (iterator.hasNext()) {
                        String type = iterator.next();

                        JSONArray plansArray = records.getJSONArray(type);
                        ArrayList<MobilePlanDetails> planDetailsList = new ArrayList<>();
                        for (int i = 0; i < plansArray.length(); i++) {
                            JSONObject jsonObject = plansArray.getJSONObject(i);
                            String money = jsonObject.getString("rs");
                            String description = jsonObject.getString("desc");
                            String validity = jsonObject.getString("validity");

                            MobilePlanDetails planDetails = new MobilePlanDetails(description, money, validity);
                            planDetailsList.add(planDetails);
                        }
                        MobilePlan plan = new MobilePlan(type, planDetailsList, false, new ArrayList<>());
                        plans.add(plan);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            }

            // Old tabs are dropped first, so each reply replaces what an earlier circle showed; a
            // reply with a status other than "1" leaves no tabs at all.
            tabLayout.removeAllTabs();
            for (int i = 0; i < plans.size(); i++) {
                MobilePlan plan = plans.get(i);

                TabLayout.Tab tab = tabLayout.newTab();
                tab.setText(plan.getType());
                tabLayout.addTab(tab);
            }
            // The adapter is built once after all tabs are added, with the tab count as its page
            // count, so pages match tabs by index.
            PlansPagerAdapter plansPagerAdapter = new PlansPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), plans);
            viewPager.setAdapter(plansPagerAdapter);
            // Listeners from an earlier result are cleared before the new ones are added.
            viewPager.clearOnPageChangeListeners();
            tabLayout.clearOnTabSelectedListeners();
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new MobilePlansTabListener(this));
        }
    }
}
