/*
 * Lists the team member count for each month in a table and shows their sum. onCreate sends a
 * request with empty parameters through ApiRequestTask. onResult reads the reply as a JSON array
 * of month_year/customer_count objects, adds one striped table row for each and totals the counts.
 */
package com.fennotro.reports;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalTeamMembers extends AppCompatActivity implements ResponseListener {

    public TableLayout membersTable;
    public TextView totalView;

    /**
     * Acts only when status is false; otherwise the reply is ignored.
     */
    @Override
    public final void onResult(String result, boolean status) {
        if (!status) {
            try {
                JSONArray array = new JSONArray(result);
                BigDecimal total = BigDecimal.ZERO;

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String monthYear = object.getString("month_year");
                    String customerCount = object.getString("customer_count");

                    View designView = LayoutInflater.from(this).inflate(R.layout.total_team_members_view, null);
                    TableRow tableRow = designView.findViewById(R.id.tableRow);
                    TextView month = designView.findViewById(R.id.tvMonth);
                    TextView count = designView.findViewById(R.id.tvCount);

                    month.setText(monthYear);
                    count.setText(customerCount);

                    // Rows alternate: even indexes are white and odd ones use the faint primary
                    // color, so the first row is white.
                    if (i % 2 == 0) {
                        tableRow.setBackgroundColor(Color.WHITE);
                    } else {
                        tableRow.setBackgroundColor(ContextCompat.getColor(this, R.color.end_primary_faint));
                    }

                    // A non-numeric count is still shown in its row but left out of the total.
                    try {
                        total = total.add(new BigDecimal(customerCount));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    membersTable.addView(designView);
                }

                // intValue drops any fraction, so counts "2.5" and "3" sum to 5.5 and display as
                // 5.
                totalView.setText(String.valueOf(total.intValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_team_members);

        getSupportActionBar().setTitle(R.string.total_team_members);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        membersTable = findViewById(R.id.tableLayout);
        totalView = findViewById(R.id.tvTotal);

        HashMap<String, String> params = new HashMap<>();
        new ApiRequestTask(TotalTeamMembers.this, TotalTeamMembers.this, ApiUrls.TOTAL_TEAM_MEMBERS_URL, params, this, true).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
