/*
 * Lets the user pick an operator, then either returns it to the caller or opens the next screen
 * with it. The list comes either from the caller in "OperatorList" or from a request made for a
 * service ID. onCreate chooses the source and sets the serviceId, isStateView, changeOperator,
 * number and amount fields that the row click listener reads later, and onResult parses a fetched
 * JSON array into operators. Both paths compute maxNameLength before calling displayOperators,
 * which picks a grid or single-column layout from it and binds a new OperatorAdapter. The search
 * listener filters operators by name and redisplays them, and when a fetch returns exactly one
 * operator it is selected automatically.
 */
package com.fennotro.services;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.Operator;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.recharge.DTHWrongRecharge;
import com.fennotro.recharge.SelectCircle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOperatorNew extends AppCompatActivity implements ResponseListener {

    public GridView gridView;
    /**
     * Full operator list. Filtering builds new lists and leaves this one intact, and onResult
     * replaces it.
     */
    public ArrayList<Operator> operators;
    public RelativeLayout emptyView;
    public SearchView searchView;
    /**
     * Set only on the fetch path. While it is null, a row tap returns the choice to the caller
     * instead of starting a screen.
     */
    public String serviceId = null;
    public String stateId = null;
    /**
     * isStateView adds state_id to the request, and changeOperator makes a tap return the choice
     * to the caller.
     */
    public Boolean isStateView = false, changeOperator = false;
    /**
     * serviceNameCode is forwarded as the "ServiceName" extra. maxNameLength is the length of the
     * longest name in operators and decides the layout.
     */
    public int serviceNameCode = -1, maxNameLength = 0;

    /**
     * Forwarded only for service 23. Both stay empty unless the caller sends both extras.
     */
    public String number = "", amount = "";

    // View adapter to display operators
    public final class OperatorAdapter extends ArrayAdapter<Operator> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<Operator> operators;

        public OperatorAdapter(Context context, int layoutId, ArrayList<Operator> operators) {
            super(context, layoutId, operators);
            this.context = context;
            this.layoutResId = layoutId;
            this.operators = operators;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated per call, so the getView(0, null, null) call in onResult also
            // gets a working row with its own click listener.
            View view = inflater.inflate(layoutResId, null);

            ImageView imageOperator = view.findViewById(R.id.operator_image);
            TextView operatorView = view.findViewById(R.id.tvOperator);

            final Operator operator = operators.get(position);

            operatorView.setText(operator.getOperator_name());

            // The icon is loaded from the operator's image name through AppUtils.loadBannerImage.
            AppUtils.loadBannerImage(context, imageOperator, operator.getImage_name());

            // Return the selected operator to the caller, or open the next screen with it
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Trace with isStateView and changeOperator both true: the intent is addressed
                    // to SelectCircle, but changeOperator also sends it down the setResult branch
                    // below, so it reaches the caller as a result and is not started.
                    if (isStateView && changeOperator) {
                        intent = new Intent(SelectOperatorNew.this, SelectCircle.class);
                    } else {
                        intent = new Intent(SelectOperatorNew.this, Service.class);
                    }
                    intent.putExtra("OperatorID", operator.getOperator_id());
                    intent.putExtra("OperatorName", operator.getOperator_name());
                    // Only the fetch path with changeOperator false starts the next screen, and
                    // the click itself leaves this screen open. Every other case sends the
                    // operator ID and name back with RESULT_OK and closes the screen.
                    if (!changeOperator && serviceId != null) {
                        intent.putExtra("ServiceID", serviceId);
                        intent.putExtra("ServiceName", serviceNameCode);

                        // Service 23 also passes the number and amount along
                        if (serviceId.equals(String.valueOf(23))) {
                            intent.putExtra("Number", number);
                            intent.putExtra("Amount", amount);
                        }

                        startActivity(intent);
                    } else {
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            ViewUtils.styleView(view);

            return view;
        }
    }

    // Handle response from the API request
    @Override
    public final void onResult(String result, boolean hasError) {
        if (!hasError) {
            // A bare "1" reply, in place of a JSON array, shows the package-not-assigned message
            // and leaves the list as it is.
            if (result.equals("1")) {
                String message = getResources().getString(R.string.package_not_assigned_please_contact_admin);
                AppUtils.showToast(SelectOperatorNew.this, message);
            } else {
                try {
                    // operators is replaced before parsing so the search listener reads the new
                    // data. A malformed element jumps to the catch, which clears it.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);

                    // Parse response and populate the list of operators
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject operator = jsonArray.getJSONObject(i);
                        String operator_id = operator.getString("operator_id");
                        String operator_name = operator.getString("operator_name");
                        String image_name = operator.getString("icon");
                        Operator operatorList = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operatorList);
                    }

                    // Find the maximum length of an operator name
                    maxNameLength = computeMaxNameLength(operators);

                    // Display the list of operators
                    displayOperators(operators);

                    // Hide the search view if there are 10 operators or fewer
                    if(operators.size() <= 10)
                        searchView.setVisibility(View.GONE);

                    // If only one operator exists, select it automatically
                    if (gridView.getAdapter().getCount() == 1 ) {
                        // getView builds a throwaway row, and performClick runs its listener,
                        // which takes the same path as a real tap: starting the next screen or
                        // setting the result.
                        gridView.getAdapter().getView(0, null, null).performClick();
                        // Closes this screen on both paths. After startActivity this removes the
                        // selector from the back stack, and after setResult it repeats the finish
                        // the listener already requested.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // After clearing, searches find nothing, while the grid keeps whatever adapter
                    // it had until the next display call.
                    operators.clear();
                    AppUtils.showToast(SelectOperatorNew.this, getResources().getString(R.string.error_msg));
                }
            }
        }
    }

    // Find the maximum length of an operator name
    public final int computeMaxNameLength(ArrayList<Operator> operators) {
        // Returns 0 for an empty list. Lengths are counted in chars, so "Example Name" gives 12.
        int maxLength = 0;
        for (int i = 0; i < operators.size(); i++) {
            Operator operator = operators.get(i);
            if(operator.getOperator_name().length() > maxLength) {
                maxLength = operator.getOperator_name().length();
            }
        }
        return maxLength;
    }

    /**
     * maxNameLength comes from the full list, so a filtered list keeps the same layout as the full
     * one.
     */
    public final void displayOperators(ArrayList<Operator> arrayList) {
        // If every operator name is short, use the grid layout
        int layoutId = R.layout.operator_view;

        // Otherwise, display one operator per row
        if(maxNameLength > 20) {
            // A longest name of 21 characters or more switches to one column with provider_view
            // rows; a longest name of exactly 20 keeps the grid.
            gridView.setNumColumns(1);
            layoutId = R.layout.provider_view;
        }

        // Customize the grid view of operators using an adapter
        OperatorAdapter operatorAdapter = new OperatorAdapter(SelectOperatorNew.this, layoutId, arrayList);
        // Each call binds a fresh adapter that replaces the previous one and its rows.
        gridView.setAdapter(operatorAdapter);
        gridView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator_new);

        getSupportActionBar().setTitle(R.string.select_operator);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = findViewById(R.id.lvOperators);
        emptyView = findViewById(R.id.empty_view);
        searchView = findViewById(R.id.txtSearch);

        CardView cvWrongRecharge = findViewById(R.id.cvWrongRecharge);
        // The wrong-recharge card is hidden on every entry path of this screen.
        cvWrongRecharge.setVisibility(View.GONE);

        Intent intent = getIntent();

        // Check if the caller has provided the list of available operators
        if(intent.hasExtra("OperatorList")) {
            // Get list of available operators
            operators = (ArrayList<Operator>) intent.getSerializableExtra("OperatorList");

            // Find the maximum length of an operator name
            maxNameLength = computeMaxNameLength(operators);

            // Display available operator
            displayOperators(operators);

            // Hide the search view if there are 10 operators or fewer
            if(operators.size() <= 10)
                searchView.setVisibility(View.GONE);

            // Check if user is selecting a new operator or not
            if (intent.hasExtra("changeOperator"))
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
        }
        // Otherwise, send API request to fetch the list of operators
        else if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            // ServiceID is read as a String and ServiceName as an int, so the caller has to send
            // those types; ServiceName falls back to -1.
            serviceId = intent.getStringExtra("ServiceID");
            serviceNameCode = intent.getIntExtra("ServiceName", -1);

            operators = new ArrayList<>();

            // Binding an empty list first gives the grid an adapter and shows emptyView until the
            // reply arrives.
            displayOperators(operators);

            if (intent.hasExtra("isStateView")) {
                // Without a value in the intent, the current false is kept as the default.
                isStateView = intent.getBooleanExtra("isStateView", isStateView);
            }

            if(intent.hasExtra("StateID")) {
                stateId = intent.getStringExtra("StateID");
            }

            if (intent.hasExtra("changeOperator")) {
                changeOperator = intent.getBooleanExtra("changeOperator", changeOperator);
            }

            // Create a map of request parameters to send with the API request
            HashMap<String, String> params = new HashMap<>();
            // Values pass through AppUtils.encrypt before they are sent.
            params.put("service_id", AppUtils.encrypt(serviceId));

            // If it is a state view, send the selected state as well
            if (isStateView && stateId != null)
                params.put("state_id", AppUtils.encrypt(stateId));

            // Generate the API request using the request params and URL
            new ApiRequestTask(SelectOperatorNew.this, SelectOperatorNew.this, ApiUrls.OPERATOR_LIST, params, SelectOperatorNew.this, true).send();

            // Both extras have to be present. With only one, number and amount stay empty strings.
            if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
                number = intent.getStringExtra("Number");
                amount = intent.getStringExtra("Amount");
            }
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the search field on a tap anywhere on it.
                searchView.onActionViewExpanded();
            }
        });

        // Filter the operators by name as the user types
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs on each text change, so submission falls to SearchView's default
                // handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Matching ignores case and uses the name only, so query "net" keeps "Supernet".
                // An empty query shows the full operators list again.
                if(query.length() > 0) {
                    ArrayList<Operator> searchedOperatorList = new ArrayList<>();
                    for (int i = 0; i < operators.size(); i++) {
                        Operator operator = operators.get(i);
                        if (operator.getOperator_name().toLowerCase().contains(query.toLowerCase())) {
                            searchedOperatorList.add(operator);
                        }
                    }
                    displayOperators(searchedOperatorList);
                } else {
                    displayOperators(operators);
                }
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow closes the screen like back, with no result set.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Its public void signature with one View parameter is the form Android requires for onClick
     * handlers declared in a layout. It opens DTHWrongRecharge on top of this screen.
     */
    public void onWrongRechargeClick(View view) {
        Intent wrongrechargeintent = new Intent(this, DTHWrongRecharge.class);
        startActivity(wrongrechargeintent);
    }
}
