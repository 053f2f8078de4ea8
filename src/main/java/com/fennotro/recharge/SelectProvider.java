/*
 * Lets the user pick an electricity provider from a searchable list and returns the choice to the
 * caller. The full list comes from the launching intent or from a JSON reply parsed in onResult
 * and is kept in providers; the search box filters it by name and each change rebuilds the adapter
 * through showProviders. Tapping a row puts that provider's id, name, parameter and data list in
 * the result intent and finishes.
 */
package com.fennotro.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectProvider extends AppCompatActivity implements ResponseListener {

    public ListView operatorListView;
    public SearchView searchView;
    /**
     * Full unfiltered list; search always filters from this, so a filtered view never narrows
     * later searches.
     */
    public ArrayList<ElectricityProvider> providers;
    /**
     * Shown by the ListView whenever the current adapter is empty, such as when a search matches
     * nothing.
     */
    public RelativeLayout emptyView;

    /**
     * Renders one row per provider with its name and icon and turns a click into the screen's
     * result.
     */
    public final class ProviderAdapter extends ArrayAdapter<ElectricityProvider> {

        public final Context context;
        public final int layoutResID;
        public final ArrayList<ElectricityProvider> providers;

        public ProviderAdapter(Context context, ArrayList<ElectricityProvider> providers) {
            super(context, R.layout.provider_view, providers);

            this.context = context;
            layoutResID = R.layout.provider_view;
            this.providers = providers;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated on every call; convertView is not reused.
            convertView = inflater.inflate(layoutResID, null);

            ImageView ivOperator = convertView.findViewById(R.id.operator_image);
            TextView tvOperator = convertView.findViewById(R.id.tvOperator);

            // Final so the click listener can read the provider of this row.
            final ElectricityProvider electricityProvider = providers.get(position);
            tvOperator.setText(electricityProvider.getOperator_name());

            AppUtils.loadBannerImage(context, ivOperator, electricityProvider.getImage_name());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setResult only returns this intent to the calling activity; the Electricity
                    // class named in it is not started from here.
                    Intent intent = new Intent(SelectProvider.this, Electricity.class);
                    intent.putExtra("OperatorID", electricityProvider.getOperator_id());
                    intent.putExtra("OperatorName", electricityProvider.getOperator_name());
                    intent.putExtra("ElectricityParameter", electricityProvider.getElectricity_parameter());
                    intent.putExtra("DataList",electricityProvider.getData_list());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleView(convertView);
            return convertView;
        }

    }

    @Override
    public void onResult(String result, boolean isError) {
        // Error replies are ignored, and the string "1" shows the package-not-assigned toast
        // instead of being parsed.
        if (!isError) {
            if (result.equals("1")) {
                String toastMessage = getResources().getString(R.string.package_not_assigned_please_contact_admin);
                AppUtils.showToast(SelectProvider.this, toastMessage);
            } else {
                // Saved so that a JSONException part way through restores the earlier list,
                // keeping search working on the last good data.
                ArrayList<ElectricityProvider> previousProviders = providers;
                try {

                    providers = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    // Every array element is read.
                    for (int n = 0; n < jsonArray.length(); n++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(n);
                        String operatorId = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String imageName = jsonObject.getString("icon");
                        // JSONObject.getString turns a JSON null into the text "null", which is
                        // replaced by "0" here.
                        String param = jsonObject.getString("validator2");
                        String list = jsonObject.getString("data");
                        if (param.equals("null") || param.equals(null)) {
                            param = "0";
                        }
                        ArrayList<String> dataList = new ArrayList<>();
                        // The data string is split on commas: "a,b" gives [a, b], "a" gives [a],
                        // "a,b," gives [a, b] because split drops trailing empty parts, and an
                        // empty or "null" value gives an empty list.
                        if (!list.equals("") && !list.equalsIgnoreCase("null")) {
                            if (list.contains(",")) {
                                String[] arry = list.split(",");
                                for (int i = 0; i < arry.length; i++) {
                                    dataList.add(arry[i]);
                                }
                            } else {
                                dataList.add(list);
                            }
                        }

                        ElectricityProvider getSetElectricityProvider = new ElectricityProvider(operatorId, operatorName, imageName, null, param, dataList);
                        // A provider with the MSEDCL id goes to the top of the list; if several
                        // share it, the last one read ends up first.
                        if (operatorId.equals(ElectricityProvider.MSEDCL)) {
                            providers.add(0, getSetElectricityProvider);
                        } else {
                            providers.add(getSetElectricityProvider);
                        }

                    }
                    // The list is shown only after every element is parsed, so a failure never
                    // displays a partial list.
                    showProviders(providers);
                } catch (JSONException e) {
                    e.printStackTrace();
                    providers = previousProviders;
                    AppUtils.showToast(SelectProvider.this, getResources().getString(R.string.try_after_sometime));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_provider);
        getSupportActionBar().setTitle(R.string.select_provider);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorListView = findViewById(R.id.lvOperators);
        searchView = findViewById(R.id.txtSearch);
        emptyView = findViewById(R.id.empty_view);

        Intent in = getIntent();
        // The serializable extra, when present, becomes both the full list and the first display.
        if (in.hasExtra("OperatorList")) {
            providers = (ArrayList<ElectricityProvider>) in.getSerializableExtra("OperatorList");
            showProviders(providers);
        }

        // Tapping anywhere on the search box expands it, not just on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the operator name, for example "ELE" matches
                // "North Electric"; clearing the text restores the full list.
                if (newText.length() > 0) {
                    ArrayList<ElectricityProvider> searchList = new ArrayList<>();
                    for (int i = 0; i < providers.size(); i++) {
                        ElectricityProvider getSetElectricityProvider = providers.get(i);
                        if (getSetElectricityProvider.getOperator_name().toLowerCase().contains(newText.toLowerCase())) {
                            searchList.add(getSetElectricityProvider);
                        }
                    }
                    showProviders(searchList);
                } else {
                    showProviders(providers);
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * A new adapter is built for every call, and the empty view is set again each time.
     */
    public void showProviders(ArrayList<ElectricityProvider> electricityProviders) {
        ProviderAdapter adapter = new ProviderAdapter(SelectProvider.this, electricityProviders);
        operatorListView.setAdapter(adapter);
        operatorListView.setEmptyView(emptyView);
    }

}
