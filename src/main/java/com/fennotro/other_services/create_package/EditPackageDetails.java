/*
 * Shows the commission entries of one service passed in by EditPackage, sends a single entry to
 * EditCommission for editing, and returns the whole list to the caller. Edited entries come back
 * with request code 1111, are matched to the list by details_id and replaced in place; because the
 * adapter wraps the same list, notifyDataSetChanged is enough to redraw. The proceed button then
 * sets RESULT_OK with the list and the service id, the two extras EditPackage reads in its own
 * onActivityResult.
 */
package com.fennotro.other_services.create_package;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.FilterCodes;
import com.fennotro.data.OptionCodes;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.StatusCodes2;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

public class EditPackageDetails extends AppCompatActivity {

    public Button proceedButton;

    public ListView commissionList;

    /**
     * Taken from the launching intent only to be sent back in the result, where EditPackage uses
     * it to find the service.
     */
    public String serviceId;

    /**
     * Shared with the adapter; replacements made here are what the adapter shows and what proceed
     * returns.
     */
    public ArrayList<PackageDetails> packageDetailsList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package_details);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        commissionList = findViewById(R.id.lvCommission);

        proceedButton = findViewById(R.id.btnProceed);

        Intent intent = getIntent();
        // All three extras are required; if any is missing no adapter is set, the list stays empty
        // and proceed does nothing.
        if (intent.hasExtra("ServiceID") && intent.hasExtra("PackageList") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            String serviceName = intent.getStringExtra("ServiceName");
            packageDetailsList = (ArrayList<PackageDetails>) intent.getSerializableExtra("PackageList");

            getSupportActionBar().setTitle(serviceName);
            CommissionAdapter adapter = new CommissionAdapter(this, packageDetailsList);
            commissionList.setAdapter(adapter);
        }
        ViewUtils.applyStyle(proceedButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the per-entry edit launched with 1111 are handled.
        if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    PackageDetails details = (PackageDetails) data.getSerializableExtra("PackageDetails");

                    // Finds the first entry with the same details_id; an id not in the list leaves
                    // position at -1 and the edit is dropped.
                    String detailID = details.getDetails_id();
                    int position = -1;
                    for (int i = 0; i < packageDetailsList.size(); i++) {
                        PackageDetails detail = packageDetailsList.get(i);
                        if (detail.getDetails_id().equals(detailID)) {
                            position = i;
                            break;
                        }
                    }

                    if (position > -1) {
                        packageDetailsList.set(position, details);
                        ((CommissionAdapter) commissionList.getAdapter()).notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the list is empty; otherwise hands the list and service id back through
     * setResult and closes.
     */
    public void onProceedClick(View view) {
        if (packageDetailsList.size() > 0) {
            // The intent here serves only to carry the result extras back to the caller.
            Intent intent = new Intent(this, EditPackage.class);
            intent.putExtra("PackageList", packageDetailsList);
            intent.putExtra("ServiceID", serviceId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through back handling, which sets no result, so EditPackage, acting
        // only on RESULT_OK, keeps its previous entries.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * One row per entry: operator, status, its own commission or surcharge, the commission or
     * surcharge given, and an edit button.
     */
    public final class CommissionAdapter extends ArrayAdapter<PackageDetails> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<PackageDetails> details;

        public CommissionAdapter(@NonNull Context context, ArrayList<PackageDetails> packageDetails) {
            super(context, R.layout.commission_view, packageDetails);

            this.context = context;
            this.layoutResId = R.layout.commission_view;
            this.details = packageDetails;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            TextView operatorName = view.findViewById(R.id.tvOperator);
            TextView commissionValue = view.findViewById(R.id.tvCommission);
            TextView commissionTitle = view.findViewById(R.id.tvCommissionLabel);
            TextView givenCommission = view.findViewById(R.id.tvGivenCommission);
            TextView givenCommissionLable = view.findViewById(R.id.tvGivenCommissionLabel);
            ImageView operatorImage = view.findViewById(R.id.imageView);
            Button editDetails = view.findViewById(R.id.btnEdit);
            TextView status = view.findViewById(R.id.tvStatus);

            PackageDetails packageDetails = details.get(position);

            operatorName.setText(packageDetails.getOperator_name());
            AppUtils.loadBannerImage(context, operatorImage, packageDetails.getOperator_image());

            // Status text and colours are set only for the two known codes; any other value keeps
            // the layout's defaults.
            if (packageDetails.getStatus().equals(StatusCodes2.STATUS_ONE.toString())) {
                status.setText(R.string.active);
                status.setTextColor(ContextCompat.getColor(context, R.color.green));
                status.setBackgroundColor(ContextCompat.getColor(context, R.color.green_background));
            } else if (packageDetails.getStatus().equals(StatusCodes2.STATUS_TWO.toString())) {
                status.setText(R.string.deactive);
                status.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
                status.setBackgroundColor(ContextCompat.getColor(context, R.color.red_background));
            }

            // self_type picks the label of the own value: commission for FILTER_ONE, surcharge for
            // FILTER_TWO, unchanged otherwise.
            if (packageDetails.getSelf_type().equals(FilterCodes.FILTER_ONE.toString())) {
                commissionTitle.setText(R.string.commission);
            } else if (packageDetails.getSelf_type().equals(FilterCodes.FILTER_TWO.toString())) {
                commissionTitle.setText(R.string.surcharge);
            }

            // self_flat_percent decides the format: FIRST_CODE appends a percent sign, SECOND_CODE
            // prefixes the rupee string, any other code shows empty text. With self_commission 2.5
            // that gives "2.5 %" or the rupee string followed by " 2.5".
            String comm = "";
            if (packageDetails.getSelf_flat_percent().equals(OptionCodes.FIRST_CODE.toString())) {
                comm = packageDetails.getSelf_commission() + " %";
            } else if (packageDetails.getSelf_flat_percent().equals(OptionCodes.SECOND_CODE.toString())) {
                Resources resources = getResources();
                comm = resources.getString(R.string.rupee) + " " + packageDetails.getSelf_commission();
            }

            commissionValue.setText(comm);

            // Same pattern for the given value, driven by type and is_flat_percent instead of the
            // self_ fields.
            if (packageDetails.getType().equals(FilterCodes.FILTER_ONE.toString())) {
                givenCommissionLable.setText(R.string.given_commission);
            } else if (packageDetails.getType().equals(FilterCodes.FILTER_TWO.toString())) {
                givenCommissionLable.setText(R.string.given_surcharge);
            }

            // Reset so an unmatched code shows empty text rather than the own value built above.
            comm = "";
            if (packageDetails.getIs_flat_percent().equals(OptionCodes.FIRST_CODE.toString())) {
                comm = packageDetails.getCommission_surcharge() + " %";
            } else if (packageDetails.getIs_flat_percent().equals(OptionCodes.SECOND_CODE.toString())) {
                Resources resources = getResources();
                comm = resources.getString(R.string.rupee) + " " + packageDetails.getCommission_surcharge();
            }

            givenCommission.setText(comm);

            // Sends this row's entry to EditCommission; the reply lands in onActivityResult under
            // 1111.
            editDetails.setOnClickListener(v -> {
                Intent intent = new Intent(EditPackageDetails.this, EditCommission.class);
                intent.putExtra("PackageDetails", packageDetails);
                startActivityForResult(intent, 1111);
            });
            ViewUtils.applyStyle(editDetails);
            return view;
        }
    }
}
