/*
 * Fetches a fixed list of bank accounts from the bankDetails endpoint when the screen opens and
 * shows them as cards, with a shimmer placeholder until the reply arrives. onCreate sends the
 * request, and the reply comes back through onResult. onResult parses a JSON array into
 * BankAccount objects and hands them to BankAccountAdapter. Each card maps the raw account-type
 * code to a saving or current label and has a share button that builds a plain-text summary and
 * opens a share chooser.
 */
package com.fennotro.other_services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.fennotro.bvmpe.R;
import com.fennotro.data.ApiRequestTask;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.PairCodes;
import com.fennotro.data.ResponseListener;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.ViewHelpers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankDetails extends AppCompatActivity implements ResponseListener {

    public ListView bankListView;
    public ShimmerFrameLayout shimmerLayout;
    public RelativeLayout emptyView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);

        getSupportActionBar().setTitle(R.string.bank_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankListView = findViewById(R.id.lvBankDetails);
        shimmerLayout = findViewById(R.id.shimmer_layout);
        emptyView = findViewById(R.id.empty_view);

        // The shimmer covers the list until onResult runs, which shows the list again.
        bankListView.setVisibility(View.GONE);
        shimmerLayout.setVisibility(View.VISIBLE);
        // The empty map sends no parameters. The activity is passed as the ResponseListener, so
        // the reply, whether success or error, lands in onResult.
        new ApiRequestTask(BankDetails.this, this, ApiUrls.bankDetails, new HashMap<>(), this, false).send();
    }

    /**
     * Success and error are the only two paths. On error the shimmer is swapped for the list, but
     * no adapter or empty view is set, so a failed load leaves a blank list.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            bankListView.setVisibility(View.VISIBLE);
            ArrayList<BankAccount> bankAccounts = ViewHelpers.stopShimmerAndNewList(shimmerLayout, View.GONE);
            try {
                JSONArray jsonArray = new JSONArray(result);
                // Every object must carry all six keys. getString throws JSONException on a
                // missing key, which jumps to the catch before the adapter is set, so one bad
                // entry means nothing is shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("name");
                    String account_number = jsonObject.getString("account_number");
                    String ac_holder_name = jsonObject.getString("ac_holder_name");
                    String ac_type = jsonObject.getString("ac_type");
                    String branch = jsonObject.getString("branch");
                    String ifsc = jsonObject.getString("ifsc");
                    bankAccounts.add(new BankAccount(name, account_number, ac_holder_name, ac_type, branch, ifsc));
                }
                BankAccountAdapter adapter = new BankAccountAdapter(BankDetails.this, bankAccounts);
                bankListView.setAdapter(adapter);
                // Attaching emptyView lets an empty array, such as [], show the empty layout
                // instead of a bare list.
                bankListView.setEmptyView(emptyView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            shimmerLayout.setVisibility(View.GONE);
            bankListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Immutable row holder. accountType keeps the raw code from ac_type, and the adapter turns it
     * into a label only when displaying or sharing.
     */
    public final class BankAccount {
        public final String name, accountNumber, accountHolder, accountType, branch, ifscCode;

        public BankAccount(String name, String accountNumber, String accountHolder, String accountType, String branch, String ifscCode) {
            this.name = name;
            this.accountNumber = accountNumber;
            this.accountHolder = accountHolder;
            this.accountType = accountType;
            this.branch = branch;
            this.ifscCode = ifscCode;
        }
    }

    /**
     * The up arrow behaves like the back button, and the superclass result is still returned to
     * the action bar.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final class BankAccountAdapter extends ArrayAdapter<BankAccount> {
        public final Context context;
        public final int layoutResId;
        public final ArrayList<BankAccount> accounts;

        public BankAccountAdapter(Context context, ArrayList<BankAccount> accounts) {
            super(context, R.layout.list_item_bank_details, accounts);
            this.context = context;
            this.layoutResId = R.layout.list_item_bank_details;
            this.accounts = accounts;
        }

        /**
         * Each call inflates a new row and ignores convertView, so rows are never recycled and
         * every listener is bound to that row's own views and account.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView txtBankName = convertView.findViewById(R.id.tvBankName);
            TextView txtBankAccountNo = convertView.findViewById(R.id.tvAccNo);
            TextView txtBankACHolder = convertView.findViewById(R.id.tvAccHolder);
            TextView txtAccountTypeLabel = convertView.findViewById(R.id.tvAccTypeLabel);
            TextView txtBankAccountType = convertView.findViewById(R.id.tvAccType);
            TextView txtBranchLabel = convertView.findViewById(R.id.tvBranchLabel);
            TextView txtBankBranch = convertView.findViewById(R.id.tvBranch);
            TextView txtBankIFSC = convertView.findViewById(R.id.tvIFSCCode);
            ImageButton btnShareBankDetails = convertView.findViewById(R.id.imgBtnShare);
            ImageView ivLogo = convertView.findViewById(R.id.ivLogo);

            // The labels are built here by appending a colon to the localized strings, so the
            // string resources carry no colon of their own.
            txtAccountTypeLabel.setText(getResources().getString(R.string.account_type) + ":");
            txtBranchLabel.setText(getResources().getString(R.string.branch) + ":");


            BankAccount account = accounts.get(position);
            txtBankName.setText(account.name);
            txtBankAccountNo.setText(account.accountNumber);
            txtBankACHolder.setText(account.accountHolder);

            // The code is compared with the string forms of PairCodes.FIRST_CODE and SECOND_CODE.
            // Any other value leaves the type text as the freshly inflated layout has it.
            if (account.accountType.equals(PairCodes.FIRST_CODE.toString())) {
                txtBankAccountType.setText(R.string.saving);
            } else if (account.accountType.equals(PairCodes.SECOND_CODE.toString())) {
                txtBankAccountType.setText(R.string.current);
            }

            txtBankBranch.setText(account.branch);
            txtBankIFSC.setText(account.ifscCode);
            btnShareBankDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds six lines, in this order: bank name, holder, number, IFSC, type and
                    // branch, with no newline after the last. The type line reuses the shown label
                    // rather than the raw code, so a FIRST_CODE account shares as the account_type
                    // string, a colon and the saving string.
                    String shareBodyText = "";

                    shareBodyText += account.name + "\n";
                    shareBodyText += getResources().getString(R.string.account_holder) + ": " + account.accountHolder + "\n";
                    shareBodyText += getResources().getString(R.string.account_number) + ": " + account.accountNumber + "\n";
                    shareBodyText += getResources().getString(R.string.ifsc_code) + ": " + account.ifscCode + "\n";
                    shareBodyText += getResources().getString(R.string.account_type) + ": " + txtBankAccountType.getText().toString().trim() + "\n";
                    shareBodyText += getResources().getString(R.string.branch) + ": " + account.branch;

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);

                    // Wrapping the intent in a chooser asks for the target app on each share, with
                    // share_to as the title.
                    startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_to)));
                }
            });

            ViewUtils.applyEffect(btnShareBankDetails);

            // The name is trimmed and compared without regard to case, so " icici bank " also gets
            // the logo. Every other bank hides the logo and shows its name as text.
            if (account.name.trim().equalsIgnoreCase("ICICI Bank")) {
                ivLogo.setImageResource(R.drawable.ic_icici);
            } else {
                txtBankName.setVisibility(View.VISIBLE);
                ivLogo.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
