/*
 * Lists billing units fetched from the server and returns the one the user taps to the calling
 * activity. onCreate wires the views and sends the list request, and onResult turns the JSON array
 * reply into BillingUnit objects stored in units. populateList shows any list through a fresh
 * UnitAdapter. The search listener filters units on each keystroke and passes the matches to
 * populateList, so searching finds nothing until units is filled. A tap on a row puts the unit's
 * code in the "UnitID" extra, sets RESULT_OK and closes the screen.
 */
package com.fennotro.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectBillingUnit extends AppCompatActivity implements ResponseListener {

    public SearchView searchView;
    public ListView listView;
    public RelativeLayout emptyView;
    /**
     * Full, unfiltered set of units. It starts empty, so a search before the reply arrives matches
     * nothing, and onResult replaces it with a new list.
     */
    public ArrayList<BillingUnit> units = new ArrayList<>();

    /**
     * Immutable pair read from one reply element: unitCode comes from the "bu" key and unitName
     * from "name".
     */
    public final class BillingUnit {

        public final String unitCode;
        public final String unitName;

        public BillingUnit(String unitCode, String unitName) {
            this.unitCode = unitCode;
            this.unitName = unitName;
        }

        /**
         * Gives the code as the unit's text wherever it is turned into a string, such as
         * ArrayAdapter's default row text.
         */
        @Override
        public final String toString() {
            return this.unitCode;
        }
    }

    /**
     * Adapter over one given list, either the full units or a filtered copy; a new instance is
     * built each time the shown list changes.
     */
    public final class UnitAdapter extends ArrayAdapter<BillingUnit> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<BillingUnit> units;

        public UnitAdapter(Context context, ArrayList<BillingUnit> units) {
            super(context, R.layout.billing_unit_view, units);
            this.context = context;
            this.layoutResId = R.layout.billing_unit_view;
            this.units = units;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call with no parent and convertView is not reused, so
            // each row gets its own click listener bound to its own unit.
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView txtTitle = view.findViewById(R.id.txt1);
            TextView txtValue = view.findViewById(R.id.txt2);

            BillingUnit unit = units.get(position);

            txtTitle.setText(unit.unitCode);
            txtValue.setText(unit.unitName);

            // The intent's target class is not started here; setResult only uses the intent to
            // carry UnitID back to the caller, and finish delivers it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("UnitID", unit.unitCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleView(view);

            return view;
        }
    }

    @Override
    public final void onResult(String result, boolean hasError) {
        // A reply flagged as an error is ignored and the list stays as it was.
        if (!hasError) {
            // units is replaced before parsing, so the search listener works on the new reply from
            // now on. If an element lacks "bu" or "name", the exception stops the loop, and the
            // units parsed up to that point are still shown by populateList.
            units = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String unitCode = object.getString("bu");
                    String unitName = object.getString("name");
                    BillingUnit unit = new BillingUnit(unitCode, unitName);
                    units.add(unit);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            populateList(units);
        }
    }

    /**
     * setEmptyView makes the list show emptyView whenever the adapter has no items, for example
     * after a search with no matches.
     */
    public final void populateList(ArrayList<BillingUnit> units) {
        UnitAdapter documentAdapter = new UnitAdapter(SelectBillingUnit.this, units);
        listView.setAdapter(documentAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_billing_unit);

        getSupportActionBar().setTitle(R.string.select_billing_unit);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvBillingUnit);
        emptyView = findViewById(R.id.empty_view);

        // Expands the search field when the user taps anywhere on it, not only on its icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        // Send API request to get billing units
        new ApiRequestTask(this, SelectBillingUnit.this, ApiUrls.BILLING_UNIT_LIST, new HashMap<>(), SelectBillingUnit.this, true).send();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on each text change, so submission is left to
                // SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Matching ignores case and checks both code and name: query "ab" keeps a unit
                // coded "XAB1" or one named "Abc". An empty query shows the full units list again.
                if(query.length() > 0) {
                    ArrayList<BillingUnit> filteredUnits = new ArrayList<>();
                    for (int i = 0; i < units.size(); i++) {
                        BillingUnit unit = units.get(i);
                        if (unit.unitCode.toLowerCase().contains(query.toLowerCase()) || unit.unitName.toLowerCase().contains(query.toLowerCase())) {
                            filteredUnits.add(unit);
                        }
                    }
                    populateList(filteredUnits);
                } else {
                    populateList(units);
                }
                // Returning false lets SearchView carry out its default action, such as showing
                // suggestions if it has any.
                return false;
            }
        });
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow acts like the back button and closes the screen without setting a result,
        // so the caller receives RESULT_CANCELED.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
