/*
 * Shows DTH box packages handed over by the caller and returns the one the user picks. onCreate
 * reads the list from the "PackageList" extra into packages and displays it through populateList,
 * which builds a new PackageAdapter each time. Typing in the search field filters packages by name
 * and redisplays the matches. Tapping a row sets RESULT_OK with the package's name, amount, key
 * and description as extras, then closes the screen.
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
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;

public class SelectDTHBoxPackage extends AppCompatActivity {

    public ListView listView;
    public SearchView searchView;
    /**
     * Unfiltered list. It stays empty when the caller sends no "PackageList", and then every
     * search matches nothing.
     */
    public ArrayList<DTHBoxPackage> packages = new ArrayList<>();
    public RelativeLayout emptyView;

    /**
     * Adapter over the list passed in, which is either the full packages list or a filtered copy.
     */
    public final class PackageAdapter extends ArrayAdapter<DTHBoxPackage> {
        public PackageAdapter(Context context, ArrayList<DTHBoxPackage> packages) {
            super(context, R.layout.dth_box_package_view, packages);
            this.context = context;
            this.layoutResId = R.layout.dth_box_package_view;
            this.packages = packages;
        }

        public final Context context;
        public final int layoutResId;
        public final ArrayList<DTHBoxPackage> packages;

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A fresh row is inflated per call with no parent, so each row's click listener
            // captures its own package.
            View view = inflater.inflate(layoutResId, null);

            TextView tvName = view.findViewById(R.id.tvName);
            TextView txtDescription = view.findViewById(R.id.tvDescription);
            TextView tvAmount = view.findViewById(R.id.tvAmount);

            DTHBoxPackage item = packages.get(position);

            tvName.setText(item.getName());
            txtDescription.setText(item.getDescription());
            tvAmount.setText(item.getAmount());

            // Service.class only addresses the intent. setResult hands it back to the caller with
            // the four extras and does not start it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, Service.class);
                    intent.putExtra("Name", item.getName());
                    intent.putExtra("Amount", item.getAmount());
                    intent.putExtra("Key", item.getKey());
                    intent.putExtra("Description", item.getDescription());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });

            ViewUtils.styleView(view);

            return view;
        }
    }

    /**
     * emptyView appears whenever the given list is empty, for example after a search with no
     * matches.
     */
    public final void populateList(ArrayList<DTHBoxPackage> packages) {
        PackageAdapter packageAdapter = new PackageAdapter(SelectDTHBoxPackage.this, packages);
        listView.setAdapter(packageAdapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dthbox_package);

        getSupportActionBar().setTitle(R.string.select_package);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        listView = findViewById(R.id.lvPackage);
        emptyView = findViewById(R.id.empty_view);

        // Expands the search field on a tap anywhere on it.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        if(intent.hasExtra("PackageList")) {
            // Because of erasure, the cast only checks at runtime that the extra is an ArrayList;
            // the element type is not checked here.
            packages = (ArrayList<DTHBoxPackage>) intent.getSerializableExtra("PackageList");
            populateList(packages);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens on every text change, so submission falls to SearchView's
                // default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Matching ignores case and looks at the name only. Query "hd" keeps a package
                // named "Gold HD" but not one whose description alone contains "hd". An empty
                // query restores the full list.
                if(query.length() > 0) {
                    ArrayList<DTHBoxPackage> filteredPackages = new ArrayList<>();
                    for (int i = 0; i < packages.size(); i++) {
                        DTHBoxPackage pkg = packages.get(i);
                        if (pkg.getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredPackages.add(pkg);
                        }
                    }
                    populateList(filteredPackages);
                } else {
                    populateList(packages);
                }
                // Returning false leaves SearchView free to run its default action.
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
}
