/*
 * Loads a package's per-operator commission details from the server, groups them by service into a
 * list, lets the user open one service's entries for editing in EditPackageDetails, and posts
 * every entry back. The shared requestType field tells onResult whether a reply answers the load
 * sent from onCreate or the update sent after the user confirms, so it must be set before each
 * send. Edited lists come back through onActivityResult, replace that service's entries and mark
 * its position in changedServiceIds, which drives both the per-row changes icon and the
 * unsaved-changes prompt on back.
 */
package com.fennotro.other_services.create_package;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.PackageDetails;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ResultCodes;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import dialogmodel.DialogButton;
import dialog.ActionHost;
import dialog.ConfirmDialog;

public class EditPackage extends AppCompatActivity implements ResponseListener {

    public static final int defaultCode = 0;

    public Button updateButton;

    public ListView serviceList;
    /**
     * Created only when a load reply arrives, wrapping serviceItems itself, so in-place changes to
     * that list show after notifyDataSetChanged.
     */
    public ServiceAdapter adapter;

    /**
     * Holds loadRequest or updateRequest for the request in flight, and onResult compares it with
     * compareTo to pick how to read the reply; the starting 0 matches neither branch.
     */
    public Integer requestType = 0;
    public final Integer loadRequest = 1;
    public final Integer updateRequest = 2;

    /**
     * Read from the launching intent's "Package" extra; it stays null when that extra is absent,
     * and then no load is sent.
     */
    public com.fennotro.data.Package packageInfo;

    /**
     * One entry per distinct service id, in the order each id first appears in the load reply;
     * replaced wholesale on each load.
     */
    public ArrayList<ServiceItem> serviceItems = new ArrayList<>();
    /**
     * Holds positions in serviceItems, as returned by getServiceIndex, of services edited since
     * the load; each position is added at most once.
     */
    public final ArrayList<Integer> changedServiceIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_package);

        getSupportActionBar().setTitle(R.string.edit_package);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        updateButton = findViewById(R.id.btnUpdate);

        serviceList = findViewById(R.id.lvServices);

        Intent intent = getIntent();
        // Without a "Package" extra the screen stays empty: no request goes out and the adapter is
        // never created.
        if (intent.hasExtra("Package")) {
            packageInfo = (com.fennotro.data.Package) intent.getSerializableExtra("Package");

            getSupportActionBar().setTitle(packageInfo.getPackage_name());

            HashMap<String, String> params = new HashMap<>();
            // The package id goes out encrypted through AppUtils.encrypt under the "package_id"
            // key.
            params.put("package_id", AppUtils.encrypt(packageInfo.getPackage_id()));

            // Set before send so the reply routed to onResult is parsed as the package detail
            // list.
            requestType = loadRequest;
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.PACKAGE_DETAILS, params, this, true);
            task.send();
        }
        ViewUtils.applyStyle(updateButton);
    }

    /**
     * Nothing is posted unless the user presses the positive button of the confirmation dialog.
     */
    public void onUpdateClick(View view) {
        String title = getResources().getString(R.string.update_package);
        String msg = getResources().getString(R.string.are_you_sure_you_want_to_update);
        String positiveBtnText = getResources().getString(R.string.yes);
        // On confirm, flattens the details of every service, edited or not, into one JSON array
        // with five fields per entry, encrypts its string form as "package_list" and posts it. If
        // building the array throws, the entries added before the failure are still sent.
        ActionHost.DialogButtonListener positiveBtnClick = dialogInterface -> {
            dialogInterface.dismiss();
            HashMap<String, String> params = new HashMap<>();
            JSONArray packageList = new JSONArray();
            try {
                for (int i = 0; i < serviceItems.size(); i++) {
                    ArrayList<PackageDetails> details = serviceItems.get(i).packageList;
                    for (int j = 0; j < details.size(); j++) {
                        PackageDetails detail = details.get(j);

                        JSONObject detailJSON = new JSONObject();
                        detailJSON.put("details_id", detail.getDetails_id());
                        detailJSON.put("status", detail.getStatus());
                        detailJSON.put("commission_surcharge", detail.getCommission_surcharge());
                        detailJSON.put("type", detail.getType());
                        detailJSON.put("is_flat_percent", detail.getIs_flat_percent());
                        packageList.put(detailJSON);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("package_list", AppUtils.encrypt(packageList.toString()));

            // Switches onResult to the update branch before the request leaves.
            requestType = updateRequest;
            ApiRequestTask task = new ApiRequestTask(this, this, ApiUrls.UPDATE_PACKAGE, params, this, true);
            task.send();
        };
        String negativeBtnText = getResources().getString(R.string.no);
        // The No button only closes the dialog, leaving edits and changedServiceIds as they are.
        ActionHost.DialogButtonListener negativeBtnClick = new DialogDismissOnNoListener();
        new ConfirmDialog(this, title, msg, false, new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveBtnClick), new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeBtnClick)).show();
    }

    /**
     * Receives the edited detail list from EditPackageDetails; the request code is not compared,
     * so any RESULT_OK result that carries data is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The returned list replaces the item's packageList outright, keyed by the
                // "ServiceID" extra sent back with it.
                ArrayList<PackageDetails> details = (ArrayList<PackageDetails>) data.getSerializableExtra("PackageList");
                String serviceId = data.getStringExtra("ServiceID");

                // A service id not found in serviceItems yields -1 and the returned list is
                // dropped.
                int serviceIndex = getServiceIndex(serviceId);
                if (serviceIndex > -1) {
                    ServiceItem item = serviceItems.get(serviceIndex);
                    item.packageList = details;
                    serviceItems.set(serviceIndex, item);

                    // Records the position once, so a service edited twice still counts once
                    // toward the unsaved-changes prompt.
                    if (!changedServiceIds.contains(serviceIndex)) {
                        changedServiceIds.add(serviceIndex);
                    }
                    // The redraw makes the changes icon appear on this row.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Replies with isError set are ignored entirely, whichever request they answer.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            if (requestType.compareTo(loadRequest) == 0) {
                // Rebuilt from scratch so a repeated load does not duplicate services.
                serviceItems = new ArrayList<>();
                try {
                    // The reply is a flat array of detail rows grouped here by service_id. For
                    // example, rows with service ids 1, 2, 1 give two items: service 1 holding the
                    // first and third rows, service 2 holding the second.
                    JSONArray packageList = new JSONArray(result);
                    for (int i = 0; i < packageList.length(); i++) {
                        JSONObject packageDetail = packageList.getJSONObject(i);

                        // getString throws when a key is missing, which ends the loop; groups
                        // built from earlier rows remain and are still shown.
                        String detailsID = packageDetail.getString("details_id");
                        String operatorID = packageDetail.getString("operator_id");
                        String packID = packageDetail.getString("package_id");
                        String operatorName = packageDetail.getString("operator_name");
                        String status = packageDetail.getString("status");
                        String selfCommission = packageDetail.getString("self_commission");
                        String selfType = packageDetail.getString("self_type");
                        String selfFlatPercent = packageDetail.getString("self_flat_percent");
                        String commSurcharge = packageDetail.getString("commission_surcharge");
                        String serviceID = packageDetail.getString("service_id");
                        String serviceName = packageDetail.getString("service");
                        String type = packageDetail.getString("type");
                        String isFlatPercent = packageDetail.getString("is_flat_percent");
                        String operatorImage = packageDetail.getString("icon");
                        // Built for every row but kept only when the row starts a new service
                        // group; the literal true is passed as given.
                        ServiceStatus serviceStatus = new ServiceStatus(serviceName, true, serviceID);
                        PackageDetails details = new PackageDetails(detailsID, operatorID, packID, operatorName, status, selfCommission, selfType, selfFlatPercent, commSurcharge, serviceID, serviceName, type, isFlatPercent, operatorImage);
                        // Searches the partly built serviceItems, so each row joins the group its
                        // service id already has.
                        int index = getServiceIndex(serviceID);
                        if (index > -1) {
                            ServiceItem item = serviceItems.get(index);
                            ArrayList<PackageDetails> details1 = item.packageList;
                            details1.add(details);
                            item.packageList = details1;
                            serviceItems.set(index, item);
                        } else {
                            ArrayList<PackageDetails> details1 = new ArrayList<>();
                            details1.add(details);
                            ServiceItem item = new ServiceItem(serviceStatus, details1);
                            serviceItems.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is created even if parsing stopped midway, showing whatever groups
                // were built.
                adapter = new ServiceAdapter(this, serviceItems);
                serviceList.setAdapter(adapter);
            } else if (requestType.compareTo(updateRequest) == 0) {
                // Only resultCode01 counts as success and closes the screen; FAILURE shows a toast
                // and stays; any other reply string is ignored.
                if (result.equals(ResultCodes.resultCode01.toString())) {
                    AppUtils.showToast(this,
                            getResources().getString(R.string.package_updated_successfully));
                    finish();
                } else if (result.equals(ResultCodes.FAILURE.toString())) {
                    AppUtils.showToast(this,
                            getResources().getString(R.string.failed_to_update_package));
                }
            }
        }
    }

    /**
     * Prompts only when a service has been edited since the load; Yes finishes and drops the
     * edits, No just closes the prompt.
     */
    @Override
    public void onBackPressed() {
        if (changedServiceIds.size() > 0) {
            String title = getResources().getString(R.string.cancel);
            String message = getResources().getString(R.string.unsaved_message);
            String positiveBtnText = getResources().getString(R.string.yes);
            ActionHost.DialogButtonListener positiveBtnClick = dialogInterface -> {
                dialogInterface.dismiss();
                finish();
            };
            String negativeBtnText = getResources().getString(R.string.no);
            ActionHost.DialogButtonListener negativeBtnClick = new DialogDismissListener();
            new ConfirmDialog(this, title, message, false, new DialogButton(positiveBtnText, R.drawable.ic_baseline_check_30, positiveBtnClick), new DialogButton(negativeBtnText, R.drawable.ic_baseline_close_24, negativeBtnClick)).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through the same unsaved-changes check as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Linear search returning the position of the first item whose service id equals serviceId, or
     * -1 when none does or the list is empty.
     */
    public int getServiceIndex(String serviceId) {
        for (int i = 0; i < serviceItems.size(); i++) {
            ServiceItem item = serviceItems.get(i);
            if (item.serviceStatus.getService_id().equals(serviceId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pairs one service's status with the detail entries loaded for it; packageList is swapped
     * when edits return.
     */
    public final class ServiceItem {
        public final ServiceStatus serviceStatus;
        public ArrayList<PackageDetails> packageList;

        public ServiceItem(ServiceStatus serviceStatus, ArrayList<PackageDetails> packageList) {
            this.serviceStatus = serviceStatus;
            this.packageList = packageList;
        }
    }

    /**
     * Renders one row per ServiceItem from the very list handed to it, so the activity's changes
     * to serviceItems appear after notifyDataSetChanged.
     */
    public final class ServiceAdapter extends ArrayAdapter<ServiceItem> {

        public final Context context;
        public final int layoutResId;
        public final ArrayList<ServiceItem> services;

        public ServiceAdapter(@NonNull Context context, ArrayList<ServiceItem> serviceItems) {
            super(context, R.layout.edit_package_view, serviceItems);

            this.context = context;
            this.layoutResId = R.layout.edit_package_view;
            this.services = serviceItems;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(layoutResId, null);

            ImageView serviceIcon = view.findViewById(R.id.imageView);
            TextView serviceName = view.findViewById(R.id.textView);
            ImageView iconChanges = view.findViewById(R.id.ivChanges);

            ServiceItem serviceItem = services.get(position);
            ServiceStatus serviceStatus = serviceItem.serviceStatus;

            serviceName.setText(serviceStatus.getService_name());
            // The changes icon shows only when this row's position is in changedServiceIds.
            if (changedServiceIds.contains(position)) {
                iconChanges.setVisibility(View.VISIBLE);
            } else {
                iconChanges.setVisibility(View.GONE);
            }

            // A service id that is not an integer leaves 0, which no case matches, so the icon
            // keeps whatever the layout sets.
            int serviceID = 0;
            try {
                serviceID = Integer.parseInt(serviceItem.serviceStatus.getService_id());
            } catch (Exception e) {
            }

            // Picks the icon by numeric service id; 9 and 27 share one drawable, as do 16 and 29,
            // and ids without a case set none.
            switch (serviceID) {
                case 1:
                    serviceIcon.setImageResource(R.drawable.ic_baseline_phone_iphone_24);
                    break;
                case 2:
                    serviceIcon.setImageResource(R.drawable.ic_postpaid);
                    break;
                case 3:
                    serviceIcon.setImageResource(R.drawable.ic_datacard);
                    break;
                case 4:
                    serviceIcon.setImageResource(R.drawable.ic_dth);
                    break;
                case 5:
                    serviceIcon.setImageResource(R.drawable.ic_landline);
                    break;
                case 6:
                    serviceIcon.setImageResource(R.drawable.ic_electricity);
                    break;
                case 7:
                    serviceIcon.setImageResource(R.drawable.gas);
                    break;
                case 8:
                    serviceIcon.setImageResource(R.drawable.insurance);
                    break;
                case 9:
                case 27:
                    serviceIcon.setImageResource(R.drawable.ic_money_transfer);
                    break;
                case 10:
                    serviceIcon.setImageResource(R.drawable.brodband);
                    break;
                case 11:
                    serviceIcon.setImageResource(R.drawable.ic_baseline_credit_card_40);
                    break;
                case 12:
                    serviceIcon.setImageResource(R.drawable.ic_loan);
                    break;
                case 13:
                    serviceIcon.setImageResource(R.drawable.tv);
                    break;
                case 14:
                    serviceIcon.setImageResource(R.drawable.water);
                    break;
                case 15:
                    serviceIcon.setImageResource(R.drawable.sample_pan_card);
                    break;
                case 16:
                case 29:
                    serviceIcon.setImageResource(R.drawable.aeps);
                    break;
                case 17:
                    serviceIcon.setImageResource(R.drawable.ic_transaction_history);
                    break;
                case 18:
                    serviceIcon.setImageResource(R.drawable.ic_google_play_store);
                    break;
                case 19:
                    serviceIcon.setImageResource(R.drawable.ic_fastag_1);
                    break;
                case 20:
                    serviceIcon.setImageResource(R.drawable.ic_utilities_payments);
                    break;
                case 21:
                    serviceIcon.setImageResource(R.drawable.ic_baseline_card_giftcard_24);
                    break;
                case 22:
                    serviceIcon.setImageResource(R.drawable.ic_baseline_train_24);
                    break;
                case 23:
                    serviceIcon.setImageResource(R.drawable.ic_vip_number);
                    break;
                case 24:
                    serviceIcon.setImageResource(R.drawable.ic_baseline_traffic_24);
                    break;
                case 25:
                    serviceIcon.setImageResource(R.drawable.ic_baseline_account_balance_wallet_24);
                    break;
                case 26:
                    serviceIcon.setImageResource(R.drawable.ic_dth_connection);
                    break;
                case 28:
                    serviceIcon.setImageResource(R.drawable.micro_atm_icon);
                    break;
                case 30:
                    serviceIcon.setImageResource(R.drawable.ic_baseline_fingerprint_24);
                    break;
            }

            // Tapping a row opens that service's entries with request code 1; the edited list
            // comes back to onActivityResult with the same "ServiceID".
            view.setOnClickListener(v -> {
                Intent intent = new Intent(context, EditPackageDetails.class);
                intent.putExtra("ServiceID", serviceStatus.getService_id());
                intent.putExtra("ServiceName", serviceStatus.getService_name());
                intent.putExtra("PackageList", serviceItem.packageList);
                startActivityForResult(intent, 1);
            });
            ViewUtils.applyStyle(view);
            return view;
        }
    }
}
