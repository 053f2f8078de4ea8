/*
 * Shows one credit or debit row that MemberCreditDebit passes as the Details extra, a string map
 * with member_name, date, amount, status, member_id and remark. Without that extra, the views keep
 * their layout text. Status "1" shows as credit in green and any other value as debit in red,
 * matching the list row.
 */
package com.fennotro.reports;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class MemberCreditDebitDetails extends AppCompatActivity {

    public TextView tvMemberName,tvDate,tvAmount,tvStatus,tvMemberID,tvRemark;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_credit_debit_details);
        getSupportActionBar().setTitle(R.string.member_credit_debit_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tvMemberID = (TextView) findViewById(R.id.tvMemberID);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        tvMemberName = (TextView) findViewById(R.id.tvMemberName);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvStatus = (TextView) findViewById(R.id.tvStatus);

        Intent intent = getIntent();
        if (intent.hasExtra("Details")) {
            // The unchecked cast relies on MemberCreditDebit putting a HashMap<String, String>
            // under this key.
            HashMap<String, String> data = (HashMap<String, String>) intent.getSerializableExtra("Details");
            tvMemberName.setText(data.get("member_name"));
            tvDate.setText(data.get("date"));
            // The amount was already formatted on the list screen, so here it only gets the rupee
            // string as a prefix.
            tvAmount.setText(getResources().getString(R.string.rupee) + " " + data.get("amount"));

            if(data.get("status").equals("1")){
                tvStatus.setText(R.string.credit);
                tvStatus.setTextColor(ContextCompat.getColor(this,R.color.green));
            }else{
                tvStatus.setText(R.string.debit);
                tvStatus.setTextColor(ContextCompat.getColor(this,android.R.color.holo_red_dark));
            }

            // Member id and remark appear only on this screen, not in the list row.
            tvMemberID.setText(data.get("member_id"));
            tvRemark.setText(data.get("remark"));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back and returns to the list.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
