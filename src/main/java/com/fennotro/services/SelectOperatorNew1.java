/*
 * Lets the user pick an operator from a grid, using either a list passed in the launching Intent
 * or a list fetched from the server for a service and, optionally, a state. onCreate picks the
 * source. Server replies reach onResult, which parses the JSON into operators, computes
 * maxNameLength and calls populateList. populateList chooses between ServiceGridAdapter and
 * OperatorAdapter from serviceStatus and maxNameLength, so maxNameLength must be set before it
 * runs. A click on an item either hands the choice back to the caller through setResult or opens
 * the next screen, depending on changeOperator and serviceStatus. The search box filters operators
 * by name and repopulates the grid.
 */
package com.fennotro.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.DTHWrongRecharge;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperatorNew1 extends AppCompatActivity implements ResponseListener {

    /**
     * Full operator list. Search builds separate lists and never replaces this field, so clearing
     * the query shows the whole list again.
     */
    public ArrayList<Operator> operators;
    public GridView gridView;
    public RelativeLayout emptyView;
    public SearchView searchView;
    /**
     * Stays null when the screen is opened with an OperatorList extra. Null makes OperatorAdapter
     * clicks return a result instead of starting a screen.
     */
    public ServiceStatus serviceStatus = null;
    /**
     * Length of the longest name in the full list. Search calls populateList without recomputing
     * it, so the layout choice stays the same while filtering.
     */
    public int maxNameLength = 0;
    /**
     * Read from the Intent only when the isStateView, StateID and changeOperator extras are all
     * present; otherwise both stay false.
     */
    public Boolean isStateView = false, changeOperator = false;

    /**
     * Returns 0 for an empty list. For example, names "abc" and "abcdefgh" give 8.
     */
    public final int getMaxNameLength(ArrayList<Operator> operators) {
        int maxNameLength = 0;
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if(operator.getOperator_name().length() > maxNameLength)
                maxNameLength = operator.getOperator_name().length();
        }
        return maxNameLength;
    }

    public final void populateList(ArrayList<Operator> operators) {
        // The service id is compared as the string "36". Only that service gets the two-column
        // grid that also shows order amounts.
        if(serviceStatus != null && serviceStatus.getService_id().equals(String.valueOf(36))) {
            gridView.setNumColumns(2);
            ServiceGridAdapter adapter = new ServiceGridAdapter(this, operators);
            gridView.setAdapter(adapter);
        } else {
            int layout = R.layout.operator_view;
            // A name of 21 or more characters switches to one column with provider_view. At
            // exactly 20 the operator_view layout is used and the column count is left as it
            // already was.
            if(maxNameLength > 20){
                gridView.setNumColumns(1);
                layout = R.layout.provider_view;
            }
            OperatorAdapter adapter = new OperatorAdapter(this, layout, operators);
            gridView.setAdapter(adapter);
        }
        // Shows emptyView whenever the adapter has no items, for example while a request is
        // pending or when a search matches nothing.
        gridView.setEmptyView(emptyView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public final void onResult(String result, boolean flag) {
        // Only a reply with flag false is handled; otherwise nothing happens. A body of exactly
        // "1" is reported as the package-not-assigned message instead of being parsed.
        if (!flag) {
            if (result.equals("1")) {
                AppUtils.showToast(SelectOperatorNew1.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A fresh list replaces the old one before parsing, so an earlier reply's
                    // operators are not mixed in.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String icon = jsonObject.getString("icon");
                        // order_amount is optional and becomes an empty string when absent;
                        // ServiceGridAdapter later shows such a value as 0.
                        String order_amount = jsonObject.has("order_amount") ? jsonObject.getString("order_amount") : "";
                        Operator operator = new Operator(operator_id, operator_name, icon, order_amount, null);
                        operators.add(operator);
                    }
                    // Must run before populateList, which reads maxNameLength to pick the layout.
                    maxNameLength = getMaxNameLength(operators);
                    populateList(operators);
                    // A single operator is selected right away
                    if (gridView.getAdapter().getCount() == 1) {
                        // getView(0, null, null) inflates a new row and attaches its click
                        // listener; performClick runs that listener as if the user tapped it, then
                        // finish closes this screen.
                        gridView.getAdapter().getView(0, null, null).performClick();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing means search finds nothing. The grid keeps the adapter it already
                    // had, because populateList is not reached.
                    operators.clear();
                    AppUtils.showToast(SelectOperatorNew1.this, getResources().getString(R.string.error_msg));
                }
            }
        }
    }

    /**
     * Row adapter for every service except the two-column one. Its layout resource is chosen by
     * populateList.
     */
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<Operator> operators;

        public OperatorAdapter(Context context, int layoutResourceId, ArrayList<Operator> operators) {
            super(context, layoutResourceId, operators);
            this.context = context;
            this.layoutResourceId = layoutResourceId;
            this.operators = operators;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored. This is what lets
            // onResult call getView with null arguments.
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView image = convertView.findViewById(R.id.operator_image);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);

            Operator operator = operators.get(position);
            tvOperator.setText(operator.getOperator_name());

            AppUtils.loadBannerImage(context, image, operator.getImage_name());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i;
                    // SelectState is the target only when both flags are true, which happens when
                    // SelectState itself opened this screen in change-operator mode.
                    if(getOuter().isStateView && getOuter().changeOperator)
                        i = new Intent(getOuter(), SelectState.class);
                    else
                        i =  new Intent(getOuter(), Service1.class);
                    i.putExtra("OperatorID", operator.getOperator_id());
                    i.putExtra("OperatorName", operator.getOperator_name());
                    i.putExtra("ServiceStatus", getOuter().serviceStatus);
                    // In change-operator mode, or when the caller supplied the list, the Intent is
                    // handed back as the result. The caller reads OperatorID and OperatorName from
                    // it; SelectState does this for request code 8888.
                    if (getOuter().changeOperator || getOuter().serviceStatus == null) {
                        getOuter().setResult(RESULT_OK, i);
                        getOuter().finish();
                    } else {
                        getOuter().startActivity(i);
                    }
                }
            });
            ViewUtils.setupItemView(convertView);
            return convertView;
        }

        /**
         * Lets the anonymous listener reach the activity's fields and methods.
         */
        final SelectOperatorNew1 getOuter() {
            return SelectOperatorNew1.this;
        }

    }

    /**
     * Adapter used only for the service compared in populateList. It has the fixed layout
     * operator_view_2 and shows each operator's order amount.
     */
    public final class ServiceGridAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<Operator> operators;

        public ServiceGridAdapter(Context context, ArrayList<Operator> operators) {
            super(context, R.layout.operator_view_2, operators);
            this.context = context;
            this.layoutResourceId = R.layout.operator_view_2;
            this.operators = operators;
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            ImageView image = convertView.findViewById(R.id.operator_image);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);
            TextView tvOrderAmount = convertView.findViewById(R.id.tvOrderAmount);

            Operator operator = operators.get(position);
            tvOperator.setText(operator.getOperator_name());

            BigDecimal orderAmount;
            try {
                // Any parse failure, including an empty string, falls back to zero. For example,
                // "100.00" displays as "100", "150.50" as "150.5" and "" as "0", because
                // toPlainString avoids the "1E+2" form that stripTrailingZeros would otherwise
                // print.
                orderAmount = new BigDecimal(operator.getOrder_amount());
            } catch (Exception e) { orderAmount = BigDecimal.ZERO; }
            tvOrderAmount.setText(orderAmount.stripTrailingZeros().toPlainString());

            AppUtils.loadBannerImage(context, image, operator.getImage_name());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Always starts Service1, without checking changeOperator and without
                    // returning a result.
                    Intent i =  new Intent(getOuter(), Service1.class);
                    i.putExtra("OperatorID", operator.getOperator_id());
                    i.putExtra("OperatorName", operator.getOperator_name());
                    i.putExtra("ServiceStatus", getOuter().serviceStatus);
                    getOuter().startActivity(i);
                }
            });
            ViewUtils.setupItemView(convertView);
            return convertView;
        }

        final SelectOperatorNew1 getOuter() {
            return SelectOperatorNew1.this;
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new1);
        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.lvOperators);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);

        CardView cvWrongRecharge = findViewById(R.id.cvWrongRecharge);
        // The wrong-recharge card is hidden on this screen whatever the extras are.
        cvWrongRecharge.setVisibility(View.GONE);

        Intent intent = getIntent();
        // OperatorList takes precedence over ServiceStatus. With it no request is sent and
        // serviceStatus stays null.
        if (intent.hasExtra("OperatorList")) {
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");
            maxNameLength = getMaxNameLength(operators);
            populateList(operators);
        } else if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            operators = new ArrayList<>();
            // The empty list is shown first, so the empty view is visible until onResult replaces
            // it.
            populateList(operators);

            HashMap<String, String> params = new HashMap<>();
            params.put("service_id", AppUtils.encrypt(serviceStatus.getService_id()));
            // SelectState sends all three extras; state_id is added only when isStateView is true.
            if (intent.hasExtra("isStateView") && intent.hasExtra("StateID") && intent.hasExtra("changeOperator")) {
                isStateView = intent.getBooleanExtra("isStateView", false);
                changeOperator = intent.getBooleanExtra("changeOperator", false);
                if (isStateView)
                    params.put("state_id", AppUtils.encrypt(intent.getStringExtra("StateID")));
            }

            // This activity is passed as the listener, so the reply arrives in onResult.
            ApiRequestTask task = new ApiRequestTask(SelectOperatorNew1.this, SelectOperatorNew1.this, ApiUrls.GET_OPERATORS, params, this, true);
            task.send();
        }

        searchView.setOnClickListener(view -> searchView.onActionViewExpanded());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match over the full list. For example, "AB" matches
                // "xabc". An empty query restores all operators.
                if (newText.length() > 0) {
                    ArrayList<Operator> searchResults = new ArrayList<>();
                    for (int i = 0; i < operators.size(); i++) {
                        Operator item = operators.get(i);
                        if (item.getOperator_name().toLowerCase().contains(newText.toLowerCase()))
                            searchResults.add(item);
                    }
                    populateList(searchResults);
                } else {
                    populateList(operators);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back as if the back button had been pressed, then lets the superclass finish its
        // own handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens DTHWrongRecharge. The card that would normally lead here is hidden in onCreate.
     */
    public void onWrongRechargeClick(View view) {
        startActivity(new Intent(SelectOperatorNew1.this, DTHWrongRecharge.class));
    }

}
