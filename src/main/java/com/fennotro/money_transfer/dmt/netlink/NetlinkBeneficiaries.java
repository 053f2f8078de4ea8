/*
 * Shows a sender's transfer limits and saved beneficiaries, lets the user filter, add, delete and
 * pick one to send money to. onCreate reads the sender's details from the launching Intent, fills
 * the limit header and progress bar, then calls loadBeneficiaries, whose response arrives in
 * onResult and replaces the beneficiaries field before showBeneficiaries binds it. The search
 * listener and showBeneficiaries share that field, so filtering always runs over the latest loaded
 * list. BeneficiaryAdapter draws each row and handles deletes: it asks for confirmation, sends the
 * request with itself as listener, and on success calls back into loadBeneficiaries. Adding goes
 * through NetlinkAddBeneficiary, and a RESULT_OK return also triggers a reload.
 */
package com.fennotro.money_transfer.dmt.netlink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.fennotro.data.FormFields;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.money_transfer.dmt.netlink.data.NetlinkBeneficiary;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dialog.ActionHost;
import dialog.ActionHost.DialogButtonListener;
import dialog.ConfirmDialog;

import dialogmodel.DialogButton;

public class NetlinkBeneficiaries extends AppCompatActivity implements ResponseListener {

    public TextView senderName, mobileNumber, available, utilized, limit, count;
    public ListView beneficiaryList;
    public ProgressBar progressBar;
    public FloatingActionButton addButton;
    public SearchView searchView;
    public RelativeLayout emptyView;
    /**
     * Full list from the last successful load; filtered views are new lists built from it, so this
     * field is never narrowed by a search.
     */
    public ArrayList<NetlinkBeneficiary> beneficiaries = new ArrayList<>();
    /**
     * Set only from the launching Intent; it stays null if any required extra is missing, yet is
     * still sent to the add screen.
     */
    public String senderId;

    /**
     * Request code matched in onActivityResult to tell the add-beneficiary return apart.
     */
    private static final int ADD_BENEFICIARY = 1111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_netlink_beneficiaries);

        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderName = findViewById(R.id.tvSenderName);
        mobileNumber = findViewById(R.id.tvMobileNumber);
        available = findViewById(R.id.tvAvailable);
        utilized = findViewById(R.id.tvUtilized);
        limit = findViewById(R.id.tvLimit);
        progressBar = findViewById(R.id.progressBarCircle);
        count = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // All five extras must be present, or the header stays blank and no list request is made;
        // the add and search listeners below are wired either way.
        if (intent.hasExtra("name") && intent.hasExtra("mobile") && intent.hasExtra("sender_id") && intent.hasExtra("remaining_limit") && intent.hasExtra("consumed")) {
            String name = intent.getStringExtra("name");
            String mobile = intent.getStringExtra("mobile");
            senderId = intent.getStringExtra("sender_id");
            String remainingLimit = intent.getStringExtra("remaining_limit");
            String consumed = intent.getStringExtra("consumed");

            senderName.setText(name);
            mobileNumber.setText(mobile);

            BigDecimal availableDecimal = null;
            BigDecimal consumedDecimal;

            // A missing or unparseable amount becomes zero in the inner catches.
            try {
                try {
                    availableDecimal = new BigDecimal(remainingLimit.trim());
                } catch (Exception e) {
                    availableDecimal = BigDecimal.ZERO;
                }

                try {
                    consumedDecimal = new BigDecimal(consumed.trim());
                } catch (Exception e) {
                    consumedDecimal = BigDecimal.ZERO;
                }

                // Share of the total limit already used, in percent
                BigDecimal limitDecimal = availableDecimal.add(consumedDecimal);
                // The zero check avoids dividing by zero when both amounts are zero. For example,
                // remaining 7500 and consumed 2500 give a limit of 10000, 2500/10000 = 0.2500,
                // times 100 = 25.0000, so the bar and label show 25.
                BigDecimal percentage = limitDecimal.signum() == 0 ? BigDecimal.ZERO : consumedDecimal.divide(limitDecimal, 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100));

                // intValue truncates the fraction, so 33.3300 shows as 33.
                progressBar.setProgress(percentage.intValue());
                count.setText(percentage.intValue() + "%");

                available.setText(availableDecimal.stripTrailingZeros().toPlainString());
                limit.setText(limitDecimal.stripTrailingZeros().toPlainString());
                utilized.setText(consumedDecimal.stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Binds the still-empty list first so the empty view is shown until the response
            // arrives.
            showBeneficiaries(beneficiaries);
            loadBeneficiaries();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkAddBeneficiary.class);
                FormFields.putTrimmedExtra(mobileNumber, intent, "MobileNumber");
                intent.putExtra("SenderID", senderId);
                startActivityForResult(intent, ADD_BENEFICIARY);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Case-insensitive substring match on the name only, e.g. "ra" keeps "Rahul" and
                // "Indira"; clearing the query rebinds the full list.
                if(s.length() > 0){
                    ArrayList<NetlinkBeneficiary> filteredModelList= new ArrayList<>();
                    for (int i = 0; i < beneficiaries.size(); i++) {
                        NetlinkBeneficiary beneficiary = beneficiaries.get(i);
                        if (beneficiary.getName().toLowerCase().contains(s.toLowerCase())) {
                            filteredModelList.add(beneficiary);
                        }
                    }

                    showBeneficiaries(filteredModelList);
                }else{
                    showBeneficiaries(beneficiaries);
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add screen reports success; a cancelled add leaves the list as is.
        if(requestCode == ADD_BENEFICIARY && resultCode == RESULT_OK) {
            loadBeneficiaries();
        }
    }

    public void loadBeneficiaries() {
        HashMap<String, String> params = new HashMap<>();
        FormFields.putEncryptedText(mobileNumber, params, "mobile_number");
        params.put("sender_id", AppUtils.encrypt(senderId));
        // The activity is both the context and the listener, so the response comes back through
        // onResult(String, boolean) below.
        ApiRequestTask executeTask = new ApiRequestTask(NetlinkBeneficiaries.this, this, ApiUrls.NETLINK_BENEFICIARY_LIST, params, this, Boolean.TRUE);
        executeTask.send();
    }

    @Override
    public void onResult(String result, boolean isNetworkError) {
        // On a network error nothing on screen changes.
        if (!isNetworkError) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");

                if(status.equals("1")) {
                    JSONArray array = jsonObject.getJSONArray("list");
                    // A new list replaces the field rather than clearing it, so adapters built on
                    // the old list keep their data. If any key is missing, a JSONException stops
                    // parsing and the catch skips rebinding, leaving the earlier rows on screen
                    // while the field holds only the entries read so far.
                    beneficiaries = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String name = object.getString("name");
                        String mobile = object.getString("mobile");
                        String bankName = object.getString("bankName");
                        String accountNo = object.getString("accountNo");
                        String ifsc = object.getString("ifsc");
                        String beneficiaryId = object.getString("beneficiaryID");
                        // This local shadows the senderId field; the field is not changed by the
                        // response.
                        String senderId = object.getString("senderID");

                        NetlinkBeneficiary beneficiary = new NetlinkBeneficiary(name, mobile, bankName, accountNo, ifsc, beneficiaryId, senderId);
                        beneficiaries.add(beneficiary);
                    }

                    showBeneficiaries(beneficiaries);
                }else{
                    String message = jsonObject.getString("message");
                    AppUtils.showToast(NetlinkBeneficiaries.this, message);
                    // A non-"1" status shows the server message and empties the list, which brings
                    // up the empty view.
                    beneficiaries = new ArrayList<>();
                    showBeneficiaries(beneficiaries);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new adapter is created and set on each call instead of updating the existing one, and the
     * empty view is reattached so it appears whenever the given list has no items.
     */
    public void showBeneficiaries(ArrayList<NetlinkBeneficiary> beneficiaryArrayList) {
        NetlinkBeneficiaries.BeneficiaryAdapter adapter = new NetlinkBeneficiaries.BeneficiaryAdapter(NetlinkBeneficiaries.this, beneficiaryArrayList);
        beneficiaryList.setAdapter(adapter);
        beneficiaryList.setEmptyView(emptyView);
    }

    /**
     * Binds rows from whichever list it was given (full or filtered), and also acts as the
     * listener for delete responses.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<NetlinkBeneficiary> implements ResponseListener {
        public final Context context;
        public final int layoutId;
        public final ArrayList<NetlinkBeneficiary> beneficiaries;

        public BeneficiaryAdapter(Context context, ArrayList<NetlinkBeneficiary> beneficiaries) {
            super(context, R.layout.netlink_beneficiary_view, beneficiaries);
            this.context = context;
            this.layoutId = R.layout.netlink_beneficiary_view;
            this.beneficiaries = beneficiaries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Ignores convertView and inflates a fresh row on every call.
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView name = view.findViewById(R.id.tvBeneficiaryName);
            TextView code = view.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumber = view.findViewById(R.id.tvAccountNumber);
            TextView ifsc = view.findViewById(R.id.tvIFSCCode);
            TextView bankName = view.findViewById(R.id.tvBank);
            Button select = view.findViewById(R.id.btnSelect);
            TextView mobileNumber = view.findViewById(R.id.tvBeneficiaryMobile);
            Button delete = view.findViewById(R.id.btnDelete);

            // position indexes this adapter's own list, which may be a filtered subset of the
            // activity's field.
            NetlinkBeneficiary beneficiary = beneficiaries.get(position);

            name.setText(beneficiary.getName());
            code.setText(beneficiary.getBeneficiary_id());
            accountNumber.setText(beneficiary.getAccount_no());
            ifsc.setText(beneficiary.getIfsc());
            bankName.setText(beneficiary.getBank_name());
            mobileNumber.setText(beneficiary.getMobile());

            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local mobileNumber in getView shadows the activity's field, so the
                    // sender's number is read through NetlinkBeneficiaries.this.
                    Intent intent = new Intent(NetlinkBeneficiaries.this, NetlinkMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    FormFields.putTrimmedExtra(NetlinkBeneficiaries.this.mobileNumber, intent, "MobileNumber");
                    startActivity(intent);
                }
            });

            // Each row gets its own listener holding that row's beneficiary, so the delete targets
            // the tapped entry.
            delete.setOnClickListener(new DeleteClickListener(beneficiary));

            ViewUtils.styleButtons(select, delete);
            return view;
        }

        @Override
        public void onResult(String result, boolean isNetworkError) {
            if(!isNetworkError){
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // message is read before the status check, so a response without it throws and
                    // is caught without any toast.
                    String message = jsonObject.getString("message");

                    // Only status "1" reloads the list from the server; other statuses just show
                    // the message.
                    if(status.equals("1")){
                        AppUtils.showToast(context, message);
                        loadBeneficiaries();
                    }else{
                        AppUtils.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        public final class DeleteClickListener implements View.OnClickListener {
            public final NetlinkBeneficiary beneficiary;

            public DeleteClickListener(NetlinkBeneficiary beneficiary) {
                this.beneficiary = beneficiary;
            }

            @Override
            public void onClick(View view) {
                String title = NetlinkBeneficiaries.this.getResources().getString(R.string.confirmation);
                String message = NetlinkBeneficiaries.this.getResources().getString(R.string.are_you_sure_you_want_to_delete);
                String deleteText = NetlinkBeneficiaries.this.getResources().getString(R.string.delete);
                DeleteConfirmAction deleteConfirmAction = new DeleteConfirmAction();
                DialogButton deleteButton = new DialogButton(deleteText, R.drawable.ic_baseline_delete_24, deleteConfirmAction);
                String cancelText = NetlinkBeneficiaries.this.getResources().getString(R.string.cancel);
                CancelAction cancelAction = new CancelAction();
                DialogButton cancelButton = new DialogButton(cancelText, R.drawable.ic_baseline_close_24, cancelAction);
                // Shows a two-button dialog; the delete request is sent only from
                // DeleteConfirmAction.
                ConfirmDialog confirmDialog = new ConfirmDialog(NetlinkBeneficiaries.this, title, message, false, deleteButton, cancelButton);
                confirmDialog.show();
            }

            public final class DeleteConfirmAction implements DialogButtonListener {

                @Override
                public void onClick(ActionHost host) {
                    // The dialog is closed before the request starts, so it does not stay open
                    // while the call runs.
                    host.dismiss();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("bene_id", AppUtils.encrypt(beneficiary.getBeneficiary_id()));
                    // The adapter has no mobileNumber field, so this resolves to the activity's
                    // header TextView holding the sender's number.
                    params.put("mobile_number", AppUtils.encrypt(mobileNumber.getText().toString().trim()));

                    // The adapter, not the activity, receives this response, so a delete result
                    // goes to BeneficiaryAdapter.onResult and never to the list parser.
                    ApiRequestTask executeTask = new ApiRequestTask(NetlinkBeneficiaries.this, NetlinkBeneficiaries.this, ApiUrls.NETLINK_DELETE_BENEFICIARY, params, BeneficiaryAdapter.this, Boolean.TRUE);
                    executeTask.send();
                }
            }

            public final class CancelAction implements DialogButtonListener {

                @Override
                public void onClick(ActionHost host) {
                    host.dismiss();
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Toolbar up behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
