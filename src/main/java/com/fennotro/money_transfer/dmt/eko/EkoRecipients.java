/*
 * Lists the transfer recipients of one sender, shows that sender's used, available and total
 * limits, and lets the user filter, choose or add a recipient. onCreate reads the sender details
 * from the launching intent, shows the still empty list, then asks the server for recipients.
 * onResult replaces the shared recipients list and rebuilds the adapter. The search box filters
 * that list by name into separate lists, and returning from the add screen with RESULT_OK fetches
 * again. Choosing a row opens EkoMoneyTransfer with the recipient and the sender's mobile number.
 */
package com.fennotro.money_transfer.dmt.eko;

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
import com.fennotro.money_transfer.dmt.eko.data.EkoRecipient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EkoRecipients extends AppCompatActivity implements ResponseListener {

    public ListView beneficiaryList;
    public TextView senderNameView, mobileNumberView;
    public ProgressBar usageProgressBar;
    public TextView usagePercentView, availableLimitView, utilizedLimitView, totalLimitView;
    public SearchView searchView;
    public RelativeLayout emptyView;
    public FloatingActionButton addButton;
    /**
     * Holds the full list from the last successful fetch. Search results go into new lists, so
     * this one stays the source every query filters and an empty query restores.
     */
    public ArrayList<EkoRecipient> recipients = new ArrayList<>();

    /**
     * Binds each EkoRecipient to a row showing its details, plus a select button that starts the
     * transfer screen for that recipient.
     */
    public final class BeneficiaryAdapter extends ArrayAdapter<EkoRecipient> {

        public final Context context;
        public final int layoutResourceId;
        public final ArrayList<EkoRecipient> items;

        public BeneficiaryAdapter(Context context, ArrayList<EkoRecipient> objects) {
            super(context, R.layout.eko_beneficiary_view, objects);
            this.context = context;
            this.layoutResourceId = R.layout.eko_beneficiary_view;
            this.items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, so each row gets
            // fresh views and a fresh click listener.
            View itemView = LayoutInflater.from(context).inflate(layoutResourceId, null);

            TextView beneficiaryNameView = itemView.findViewById(R.id.tvBeneficiaryName);
            TextView beneficiaryCodeView = itemView.findViewById(R.id.tvBeneficiaryCode);
            TextView accountNumberView = itemView.findViewById(R.id.tvAccountNumber);
            TextView ifscCodeView = itemView.findViewById(R.id.tvIFSCCode);
            TextView bankView = itemView.findViewById(R.id.tvBank);
            Button selectButton = itemView.findViewById(R.id.btnSelect);
            TextView beneficiaryMobileView = itemView.findViewById(R.id.tvBeneficiaryMobile);

            // Captured by the click listener below, so each button sends the recipient of its own
            // row.
            EkoRecipient beneficiary = items.get(position);

            beneficiaryNameView.setText(beneficiary.getRecipient_name());
            beneficiaryCodeView.setText(beneficiary.getRecipient_id());
            accountNumberView.setText(beneficiary.getAccount());
            ifscCodeView.setText(beneficiary.getIfsc());
            bankView.setText(beneficiary.getBank());
            beneficiaryMobileView.setText(beneficiary.getRecipient_mobile());

            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Inside the anonymous listener, this is the listener, so outerRecipients()
                    // supplies the activity as the Intent context and the launcher.
                    Intent intent = new Intent(outerRecipients(), EkoMoneyTransfer.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    // Forward the sender's mobile number
                    FormFields.putTrimmedExtra(outerRecipients().mobileNumberView, intent, "MobileNumber");
                    outerRecipients().startActivity(intent);
                }
            });

            ViewUtils.applyButtonStyle(selectButton);

            return itemView;
        }

        /**
         * Returns the enclosing activity, which showRecipients also passes in as the adapter's
         * context.
         */
        final EkoRecipients outerRecipients() {
            return EkoRecipients.this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_recipients);

        // Set toolbar
        getSupportActionBar().setTitle(R.string.select_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Get UI
        searchView = findViewById(R.id.txtSearch);
        beneficiaryList = findViewById(R.id.lvBeneficiaries);
        addButton = findViewById(R.id.fabAdd);
        senderNameView = findViewById(R.id.tvSenderName);
        mobileNumberView = findViewById(R.id.tvMobileNumber);
        availableLimitView = findViewById(R.id.tvAvailable);
        utilizedLimitView = findViewById(R.id.tvUtilized);
        totalLimitView = findViewById(R.id.tvLimit);
        usageProgressBar = findViewById(R.id.progressBarCircle);
        usagePercentView = findViewById(R.id.tvCount);
        emptyView = findViewById(R.id.empty_view);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        Intent intent = getIntent();
        // Requires all five extras. Without them the header stays blank and no list is shown or
        // fetched, though the add and search listeners below are still attached.
        if (intent.hasExtra("mobile") && intent.hasExtra("used_limit") && intent.hasExtra("total_limit") && intent.hasExtra("available_limit") && intent.hasExtra("name")) {

            String mobile = intent.getStringExtra("mobile");
            String usedLimit = intent.getStringExtra("used_limit");
            String totalLimit = intent.getStringExtra("total_limit");
            String availableLimit = intent.getStringExtra("available_limit");
            String senderName = intent.getStringExtra("name");

            senderNameView.setText(senderName);
            mobileNumberView.setText(mobile);

            try {
                BigDecimal availableLimitDecimal, usedLimitDecimal, totalLimitDecimal;
                // Each limit is parsed on its own, so a null or non-numeric value falls back to
                // zero without affecting the other two.
                try {
                    availableLimitDecimal = new BigDecimal(availableLimit.trim());
                } catch (Exception e) {
                    availableLimitDecimal = BigDecimal.ZERO;
                }
                try {
                    usedLimitDecimal = new BigDecimal(usedLimit.trim());
                } catch (Exception ex) {
                    usedLimitDecimal = BigDecimal.ZERO;
                }
                try {
                    totalLimitDecimal = new BigDecimal(totalLimit.trim());
                } catch (Exception ex) {
                    totalLimitDecimal = BigDecimal.ZERO;
                }

                // Example: used 2500 of total 10000 gives 0.2500 × 100 = 25.0000. A zero total
                // shows as zero percent.
                BigDecimal usagePercent = totalLimitDecimal.signum() == 0 ? BigDecimal.ZERO : usedLimitDecimal.divide(totalLimitDecimal, 4, RoundingMode.HALF_UP).multiply(new BigDecimal("100"));

                // intValue truncates: used 1 of total 3 gives 0.3333 × 100 = 33.3300, shown as 33
                // and as 33%.
                usageProgressBar.setProgress(usagePercent.intValue());
                usagePercentView.setText(usagePercent.intValue() + "%");
                // stripTrailingZeros with toPlainString prints 1500.00 as 1500 and avoids exponent
                // form, so 1E+3 prints as 1000.
                availableLimitView.setText(availableLimitDecimal.stripTrailingZeros().toPlainString());
                totalLimitView.setText(totalLimitDecimal.stripTrailingZeros().toPlainString());
                utilizedLimitView.setText(usedLimitDecimal.stripTrailingZeros().toPlainString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Sets up the adapter and the empty view on the current list before the request
            // returns; the fetch fills it later through onResult.
            showRecipients(recipients);
            fetchRecipients();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EkoRecipients.this, EkoAddRecipient.class);
                // Forward the sender's mobile number
                FormFields.putTrimmedExtra(mobileNumberView, intent, "MobileNumber");
                // onActivityResult matches request code 1111 to refetch after a recipient is
                // added.
                startActivityForResult(intent, 1111);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the recipient name only. For example, query
                // "an" keeps any name containing "AN" in any case, and an empty query shows the
                // full list again. Returning false leaves the SearchView's default handling in
                // place.
                if (newText.length() > 0) {
                    ArrayList<EkoRecipient> recipients = new ArrayList<EkoRecipient>();
                    for (int i = 0; i < EkoRecipients.this.recipients.size(); i++) {
                        EkoRecipient recipient = EkoRecipients.this.recipients.get(i);
                        if (recipient.getRecipient_name().toLowerCase().contains(newText.toLowerCase()))
                            recipients.add(recipient);
                    }
                    showRecipients(recipients);
                } else {
                    showRecipients(EkoRecipients.this.recipients);
                }
                return false;
            }
        });
    }

    /**
     * Trims the sender's mobile number from the header, passes it through AppUtils.encrypt and
     * posts it to the recipient-list endpoint. This activity is passed as the ResponseListener, so
     * onResult handles the reply.
     */
    public void fetchRecipients() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", AppUtils.encrypt(mobileNumberView.getText().toString().trim()));

        ApiRequestTask task = new ApiRequestTask(this, EkoRecipients.this, ApiUrls.EKO_RECIPIENT_LIST, params, EkoRecipients.this, true);
        task.send();
    }

    /**
     * Builds a new adapter over the given list each time. Passing the shared recipients list
     * therefore shows it unfiltered, and setEmptyView shows emptyView whenever that list has no
     * items.
     */
    public void showRecipients(ArrayList<EkoRecipient> recipients) {
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(EkoRecipients.this, recipients);
        beneficiaryList.setAdapter(adapter);

        beneficiaryList.setEmptyView(emptyView);
    }

    @Override
    public void onResult(String result, boolean isException) {
        // When the request reports an exception, nothing is shown and the current list stays.
        if (!isException) {
            try {
                JSONObject responseObject = new JSONObject(result);
                String status = responseObject.getString("status");
                String message = responseObject.getString("message");

                // Status 2 carries data.recipient_list. Status 1 is accepted with no action, and
                // status 3 shows the server message and closes the screen. Any other status, or a
                // JSON error, leaves the screen as it was.
                if (status.equals("2")) {
                    JSONObject object = responseObject.getJSONObject("data");
                    JSONArray array = object.getJSONArray("recipient_list");

                    // A new list replaces the field rather than being appended to, so later
                    // searches filter only the freshly fetched recipients.
                    recipients = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        String id = jsonObject.getString("recipient_id");
                        String bank = jsonObject.getString("bank");
                        // Holds the recipient_mobile value despite its name, and is passed as the
                        // third constructor argument.
                        String name = jsonObject.getString("recipient_mobile");
                        String recipient_name = jsonObject.getString("recipient_name");
                        String ifsc = jsonObject.getString("ifsc");
                        String account = jsonObject.getString("account");

                        EkoRecipient recipient = new EkoRecipient(id, bank, name, recipient_name, ifsc, account);
                        recipients.add(recipient);
                    }
                    showRecipients(recipients);
                } else if (status.equals("1")) {
                } else if (status.equals("3")) {
                    AppUtils.showToast(EkoRecipients.this, message);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen refetches; a cancelled add leaves the list
        // unchanged.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            fetchRecipients();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes this activity, so the toolbar's up arrow behaves like the back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
