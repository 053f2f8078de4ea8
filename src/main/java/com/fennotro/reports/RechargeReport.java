/*
 * Shows a recharge summary in nine text views: commission, plus amount and count for today,
 * yesterday, this month and last month. onCreate binds the views and sends a RequestHandler
 * request. onSubmit, the NineFieldCallback method, writes the nine values into the views.
 */
package com.fennotro.reports;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.NineFieldCallback;

import app.core.RequestHandler;

public class RechargeReport extends AppCompatActivity implements NineFieldCallback {

    public TextView tvCommissionEarned, tvTodaysRechargeAmount, tvTodaysTotalRecharge, tvYesterdaysRechargeAmount,
            tvYesterdaysTotalRecharge, tvThisMonthRechargeAmount, tvThisMonthTotalRecharge, tvLastMonthRechargeAmount, tvLastMonthTotalRecharge;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_report);
        getSupportActionBar().setTitle(R.string.recharge_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvCommissionEarned = findViewById(R.id.tvCommissionEarned);
        tvTodaysRechargeAmount = findViewById(R.id.tvTodaysRechargeAmount);
        tvTodaysTotalRecharge = findViewById(R.id.tvTodaysTotalRecharge);
        tvYesterdaysRechargeAmount = findViewById(R.id.tvYesterdaysRechargeAmount);
        tvYesterdaysTotalRecharge = findViewById(R.id.tvYesterdaysTotalRecharge);
        tvThisMonthRechargeAmount = findViewById(R.id.tvThisMonthRechargeAmount);
        tvThisMonthTotalRecharge = findViewById(R.id.tvThisMonthTotalRecharge);
        tvLastMonthRechargeAmount = findViewById(R.id.tvLastMonthRechargeAmount);
        tvLastMonthTotalRecharge = findViewById(R.id.tvLastMonthTotalRecharge);
        TextView tvCommissionEarnedLabel = findViewById(R.id.tvCommissionEarnedLabel);
        // The commission label text is set in code from a string resource instead of being left to
        // the layout.
        tvCommissionEarnedLabel.setText(R.string.commission_earned);

        new RequestHandler(this, this, this,true ,7).sendRequest();
    }

    /**
     * Each argument goes to the view at the same place in the parameter list, shown as given with
     * no formatting, so amounts and counts appear exactly as the caller passes them.
     */
    @Override
    public void onSubmit(String commission, String todaysRecharge, String todaysCount, String yesterdaysRecharge, String yesterdaysCount, String thisMonthRecharge, String thisMonthCount, String lastMonthRecharge, String lastMonthCount) {
        tvCommissionEarned.setText(commission);
        tvTodaysRechargeAmount.setText(todaysRecharge);
        tvTodaysTotalRecharge.setText(todaysCount);
        tvYesterdaysRechargeAmount.setText(yesterdaysRecharge);
        tvYesterdaysTotalRecharge.setText(yesterdaysCount);
        tvThisMonthRechargeAmount.setText(thisMonthRecharge);
        tvThisMonthTotalRecharge.setText(thisMonthCount);
        tvLastMonthRechargeAmount.setText(lastMonthRecharge);
        tvLastMonthTotalRecharge.setText(lastMonthCount);
    }

    /**
     * The Up arrow acts like Back, and then the superclass result is returned.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
