/*
 * Activity that fetches VIP numbers from the V3 endpoint when it is created and lists them in a
 * grid with price and any discount. The list is filtered as the user types, and tapping a number
 * opens SelectOperatorNew. The request reports back through onResult, which rebuilds the numbers
 * list and shows it; search builds a filtered copy of that list and shows it the same way. Each
 * shown list gets a new VipNumberAdapter, and the grid falls back to the empty view when the list
 * has no items.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectVIPNumber extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public GridView gridView;
    public RelativeLayout emptyView;

    /**
     * The full unfiltered list from the last final response. Search reads it but never changes it,
     * and it starts empty, so typing before the response arrives matches nothing.
     */
    public ArrayList<VipNumber> numbers = new ArrayList<>();

    /**
     * Holds the raw strings from the response; amount and discount are parsed only when a row is
     * drawn.
     */
    public final class VipNumber {
        public final String number;
        public final String amount;
        public final String discount;

        public VipNumber(String n, String a, String d) {
            this.number = n;
            this.amount = a;
            this.discount = d;
        }
    }

    public final class VipNumberAdapter extends ArrayAdapter<VipNumber> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<VipNumber> items;

        public VipNumberAdapter(Context context, ArrayList<VipNumber> object) {
            super(context, R.layout.vip_number_view, object);
            this.context = context;
            this.layoutId = R.layout.vip_number_view;
            this.items = object;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // A new row is inflated on every call instead of reusing the recycled view, so the
            // visibility changes made below never carry over to another item.
            view = layoutInflater.inflate(layoutId, null);

            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvAmount);
            TextView tvRupeeTotal = view.findViewById(R.id.tvRupeeTotal);
            TextView tvTotalAmount = view.findViewById(R.id.tvTotalAmount);

            // Strike through the price before discount
            tvRupeeTotal.setPaintFlags(tvRupeeTotal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvTotalAmount.setPaintFlags(tvTotalAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            VipNumber vipNumber = items.get(position);
            tvNumber.setText(vipNumber.number);

            BigDecimal amount;
            try {
                amount = new BigDecimal(vipNumber.amount);
            } catch (Exception e) {
                // An amount that does not parse is shown as 0, not left blank.
                amount = BigDecimal.ZERO;
            }
            // Trailing zeros are dropped and no exponent form is used, so "150.50" shows as
            // "150.5" and "100.00" as "100".
            tvAmount.setText(amount.stripTrailingZeros().toPlainString());

            BigDecimal discount;
            try {
                discount = new BigDecimal(vipNumber.discount);
            } catch (Exception e) {
                discount = BigDecimal.ZERO;
            }

            // Only a discount above zero shows the struck-through total, which is amount plus
            // discount: amount "900" with discount "100" shows "1000". Zero, negative or
            // unparseable discounts hide the total and its currency label.
            if (discount.compareTo(BigDecimal.ZERO) == 1) {
                tvTotalAmount.setText(amount.add(discount).stripTrailingZeros().toPlainString());
            } else {
                tvRupeeTotal.setVisibility(View.GONE);
                tvTotalAmount.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectVIPNumber.this, SelectOperatorNew.class);
                    // Service id 23 and the displayed texts are passed on. The amount is the
                    // stripped display form, for example "150.5" rather than "150.50".
                    intent.putExtra("ServiceID", String.valueOf(23));
                    // This extra is the string resource id as an int, not the resolved text.
                    intent.putExtra("ServiceName", R.string.vip_number);
                    FormFields.putTrimmedExtra(tvNumber, intent, "Number");
                    FormFields.putTrimmedExtra(tvAmount, intent, "Amount");
                    startActivity(intent);
                }
            });

            ViewUtils.setupClickable(view);

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vipnumber);

        getSupportActionBar().setTitle(R.string.select_number);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        gridView = findViewById(R.id.lvVIPNumber);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the search view expands it, not only its icon.
                searchView.onActionViewExpanded();
            }
        });

        HashMap<String, String> parameters = new HashMap<>();
        // Sent with an empty parameter map on every onCreate, so recreating the activity fetches
        // the list again.
        new ApiRequestTask(SelectVIPNumber.this, SelectVIPNumber.this, ApiUrls.V3, parameters, SelectVIPNumber.this, true).send();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText.length() > 0) {
                    ArrayList<VipNumber> vipNumbers = new ArrayList<>();
                    for (int i = 0; i < numbers.size(); i++) {
                        VipNumber vipNumber = numbers.get(i);
                        // Matches any substring of the number, and only the query is lowercased.
                        // For example, "98" matches "9876543210".
                        if (vipNumber.number.contains(newText.toLowerCase())) {
                            vipNumbers.add(vipNumber);
                        }
                    }
                    showNumbers(vipNumbers);
                } else {
                    // Clearing the query shows the full list again.
                    showNumbers(numbers);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResult(String result, boolean isTaskContinue) {
        // Only a call with isTaskContinue false rebuilds the list; other calls are ignored.
        if (!isTaskContinue) {
            // The list is replaced before parsing, so if parsing fails partway the entries read so
            // far are kept and shown.
            numbers = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The value is unused, but a missing "id" key still throws and stops parsing
                    // at that entry.
                    jsonObject.getString("id");
                    String number = jsonObject.getString("number");
                    String amount = jsonObject.getString("amount");
                    String discount = jsonObject.getString("discount");

                    VipNumber vipNumber = new VipNumber(number, amount, discount);
                    numbers.add(vipNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showNumbers(numbers);
        }
    }

    public final void showNumbers(ArrayList<VipNumber> vipNumbers) {
        VipNumberAdapter adapter = new VipNumberAdapter(this, vipNumbers);
        gridView.setAdapter(adapter);
        // The empty view is set again on each call so the grid shows it whenever the new list has
        // no items.
        gridView.setEmptyView(emptyView);
    }

}
