/*
 * Lists the packages fetched from the server, with a shimmer placeholder until the first reply,
 * and lets the user create, edit or rename them when two intent flags allow it. onCreate reads the
 * flags and calls fetchPackages(false); onResult then parses the package limit and the package
 * list into a PackageAdapter. The add button and the row buttons launch CreatePackage or
 * EditPackage for a result, and onActivityResult fetches again after any of them returns
 * RESULT_OK. The add button is hidden when creation is not allowed or when the package count has
 * reached the limit.
 */
package com.fennotro.other_services.create_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotro.data.ViewHelpers;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.Package;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Packages extends AppCompatActivity implements ResponseListener {

    public ListView packagesList;
    public FloatingActionButton addPackageButton;
    public RelativeLayout emptyView;

    public ShimmerFrameLayout shimmerLayout;

    /**
     * Both flags start false. createPackageAllowed controls the add button and editPackageAllowed
     * controls the edit and rename buttons of every row.
     */
    public Boolean createPackageAllowed = false, editPackageAllowed = false;

    /**
     * Sends a request with an empty parameter map, and this activity receives the reply in
     * onResult. The first load passes false because the shimmer already shows progress, while
     * reloads after a child screen pass true.
     */
    public final void fetchPackages(Boolean showProgress) {
        HashMap<String, String> data = new HashMap<>();
        ApiRequestTask apiRequestTask = new ApiRequestTask(this, this, ApiUrls.packages, data, this, showProgress);
        apiRequestTask.send();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the edit screen, 2222 is rename and 3333 is create, matching the codes used at
        // launch. A cancelled child screen does not trigger a reload.
        if ((requestCode == 1111 && resultCode == RESULT_OK) || (requestCode == 2222 && resultCode == RESULT_OK) || (requestCode == 3333 && resultCode == RESULT_OK)) {
            fetchPackages(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        getSupportActionBar().setTitle(R.string.packages);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addPackageButton = findViewById(R.id.fabAddPackage);
        packagesList = findViewById(R.id.lvPackages);
        emptyView = findViewById(R.id.empty_view);
        shimmerLayout = findViewById(R.id.shimmer_layout);

        Intent intent = getIntent();
        // Both extras must be present; if only one is passed, both permissions stay false.
        if (intent.hasExtra("is_create_package") && intent.hasExtra("is_edit_package")) {
            createPackageAllowed = intent.getBooleanExtra("is_create_package", false);
            editPackageAllowed = intent.getBooleanExtra("is_edit_package", false);
        }

        addPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Packages.this, CreatePackage.class), 3333);
            }
        });

        // The list stays hidden behind the shimmer until onResult swaps them.
        packagesList.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        fetchPackages(false);
        // onResult can also hide this button once the count reaches the limit, but nothing shows
        // it again.
        if (!createPackageAllowed) addPackageButton.setVisibility(View.GONE);

        ViewUtils.setupButtons(addPackageButton);
    }

    @Override
    public final void onResult(String result, boolean isUpdated) {
        // When isUpdated is true, nothing is parsed. The shimmer is removed and the list is shown
        // with whatever adapter it already has.
        if (!isUpdated) {
            packagesList.setVisibility(View.VISIBLE);

            ArrayList<Package> items = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);

            try {
                // A missing or non-numeric value parses to 0. A limit of 0 therefore hides the add
                // button, since any count is at least 0. For example, limit "5" with count "5"
                // hides it, while count "3" leaves it as it was.
                int packageLimit = 0, packageCount = 0;
                JSONObject jsonObject = new JSONObject(result);
                JSONObject limitJsonObject = jsonObject.getJSONObject("limit");
                String package_limit = limitJsonObject.getString("package_limit");
                String package_count = limitJsonObject.getString("package_count");
                try {
                    packageLimit = Integer.parseInt(package_limit);
                } catch (Exception e) {
                    packageLimit = 0;
                }
                try {
                    packageCount = Integer.parseInt(package_count);
                } catch (Exception e) {
                    packageCount = 0;
                }

                if (packageCount >= packageLimit) {
                    addPackageButton.setVisibility(View.GONE);
                }

                // Every entry needs all three keys. A missing key throws into the outer catch, so
                // entries parsed before it stay in items and later ones are dropped; a missing
                // "limit" object drops the whole list.
                JSONArray jsonArray = jsonObject.getJSONArray("packages");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String package_id = object.getString("package_id");
                    String package_name = object.getString("package_name");
                    String customer_type = object.getString("customer_type");
                    Package item = new Package(package_id, package_name, customer_type);
                    items.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The adapter is built even after a parse failure, so the list shows what was parsed,
            // and emptyView appears when items is empty.
            PackageAdapter adapter = new PackageAdapter(Packages.this, items);
            packagesList.setAdapter(adapter);
            packagesList.setEmptyView(emptyView);
        } else {
            shimmerLayout.setVisibility(View.GONE);
            packagesList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one row per Package and wires that row's buttons to the edit and rename screens,
     * reading the outer activity's editPackageAllowed.
     */
    public final class PackageAdapter extends ArrayAdapter<Package> {

        public final Context context;
        public final int layoutId;
        public final ArrayList<Package> items;

        public PackageAdapter(Context context, ArrayList<Package> items) {
            super(context, R.layout.package_view, items);
            this.context = context;
            this.layoutId = R.layout.package_view;
            this.items = items;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call and convertView is not reused.
            convertView = inflater.inflate(layoutId, null);

            TextView package_name = convertView.findViewById(R.id.tvPackageName);
            Button edit = convertView.findViewById(R.id.btnEdit);
            Button rename = convertView.findViewById(R.id.btnRename);

            if (!editPackageAllowed) {
                edit.setVisibility(View.GONE);
                rename.setVisibility(View.GONE);
            }

            Package item = items.get(position);

            package_name.setText(item.getPackage_name());

            // Each listener captures its own row's item, so the button sends that row's Package.
            // The reply comes back to onActivityResult under 1111.
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Packages.this, EditPackage.class);
                    intent.putExtra("Package", item);
                    startActivityForResult(intent, 1111);
                }
            });

            rename.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rename reuses the create screen, with the extra isEdit set to true and the
                    // Package passed in. It uses its own code 2222 so it is told apart from a
                    // plain create (3333).
                    Intent intent = new Intent(Packages.this, CreatePackage.class);
                    intent.putExtra("Package", item);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, 2222);
                }
            });

            ViewUtils.setupButtons(edit, rename);
            return convertView;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Closes this screen through the back action before handing up-navigation to the
        // superclass.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
