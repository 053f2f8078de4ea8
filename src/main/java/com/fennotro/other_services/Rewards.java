/*
 * Shows the user's cashback rewards. onCreate sends one request to ApiUrls.REWARDS with no
 * parameters. onResult turns the reply's cashbacks array into a grid of amount strings and its
 * total object into the headline figure.
 */
package com.fennotro.other_services;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rewards extends AppCompatActivity implements ResponseListener {
    public TextView totalRewardsText;
    public GridView rewardsGrid;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards);

        getSupportActionBar().setTitle(R.string.rewards);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        totalRewardsText = findViewById(R.id.tvTotalRewards);
        rewardsGrid = findViewById(R.id.gvRewards);
        emptyView = findViewById(R.id.empty_view);

        HashMap<String, String> param = new HashMap<>();
        ApiRequestTask task = new ApiRequestTask(Rewards.this, this, ApiUrls.REWARDS, param, Rewards.this, true);
        task.send();
    }

    /**
     * Up navigation behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String result, boolean isTaskSuccess) {
        // The reply is parsed only on the branch where isTaskSuccess is false; otherwise nothing
        // on screen changes.
        if (!isTaskSuccess) {
            ArrayList<String> cashbackRewards = new ArrayList<>();
            try {
                JSONObject response = new JSONObject(result);
                JSONArray cashbacks = response.getJSONArray("cashbacks");
                for (int i = 0; i < cashbacks.length(); i++) {
                    JSONObject cashback = cashbacks.getJSONObject(i);
                    String amount = cashback.getString("cashback");
                    BigDecimal bigDecimal;
                    // An amount that BigDecimal cannot parse is shown as 0 rather than dropped, so
                    // every array entry still gets a grid cell.
                    try {
                        bigDecimal = new BigDecimal(amount);
                    }catch (Exception e){
                        bigDecimal = BigDecimal.ZERO;
                    }
                    // Trailing zeros are removed and plain notation is kept: "12.50" becomes
                    // "12.5", and "100.00" becomes "100" rather than "1E+2".
                    cashbackRewards.add(bigDecimal.stripTrailingZeros().toPlainString());
                }
                // Each string is bound into the tvAmount text view of a reward_view cell; the
                // empty view shows whenever the list has no rows.
                ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.reward_view, R.id.tvAmount, cashbackRewards);
                rewardsGrid.setAdapter(arrayAdapter);
                rewardsGrid.setEmptyView(emptyView);
                // The total is read after the grid is filled, so a missing total object leaves the
                // grid shown and the total text unchanged; the outer catch only logs.
                JSONObject total = response.getJSONObject("total");
                String totalCashback = total.getString("total_cashback");
                BigDecimal bigDecimal;
                try {
                    bigDecimal = new BigDecimal(totalCashback);
                }catch (Exception e){
                    bigDecimal = BigDecimal.ZERO;
                }
                // The total always shows two decimals, rounding half up: "7.125" gives "7.13" and
                // "5" gives "5.00".
                totalRewardsText.setText(bigDecimal.setScale(2, RoundingMode.HALF_UP).toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
