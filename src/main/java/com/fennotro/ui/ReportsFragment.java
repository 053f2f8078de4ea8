/*
 * Builds a grid menu of report screens and starts the screen for the tapped entry. onCreateView
 * fills two parallel lists, labels and icons, with eight common entries, plus five more for users
 * whose id starts with "DT" or "MD", then hands both lists to a GridItemAdapter. The click handler
 * reads the label at the tapped position and compares it with string resources in a fixed order to
 * pick the activity and any boolean extra; a label that matches nothing starts nothing. When the
 * host is HomeActivity, its drawer is locked once the activity is created.
 */
package com.fennotro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fennotro.data.TextFormat;
import androidx.fragment.app.Fragment;

import com.fennotro.HomeActivity;
import com.fennotro.bvmpe.R;
import com.fennotro.data.AppUtils;
import com.fennotro.data.GridItemAdapter;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.reports.CommissionReport;
import com.fennotro.reports.DownlineReport;
import com.fennotro.reports.FundRequestSummary;
import com.fennotro.reports.InternalPaymentTransferReport;
import com.fennotro.reports.MemberCreditDebit;
import com.fennotro.reports.MemberDownline;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.reports.MyDownline;
import com.fennotro.reports.MyEarning;
import com.fennotro.reports.QRCollectionReport;
import com.fennotro.reports.RechargeReport;
import com.fennotro.reports.TodaysSalesReport;
import com.fennotro.reports.TotalTeamMembers;
import com.fennotro.reports.TransactionReport;
import com.fennotro.wallet.DepositHistory;
import com.fennotro.wallet.TransactionHistory;
import com.fennotro.wallet.WalletSummary;

import java.util.ArrayList;

/**
 * Holds no state beyond the grid; the two lists are local to onCreateView and are captured by the
 * click lambda.
 */
public class ReportsFragment extends Fragment {
    public GridView menuGrid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Locks HomeActivity's drawer; another host (ReportsActivity) has none.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // For any other host the drawer call is skipped and the method does nothing more.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).lockDrawer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflated without attaching, because the framework adds the returned view.
        View v = inflater.inflate(R.layout.fragment_reports, container, false);
        menuGrid = v.findViewById(R.id.gvMenu);

        // The order here is the display order: the adapter is built from this list, and the click
        // handler indexes the same list with the tapped position.
        ArrayList<String> labels = new ArrayList<>();
        // Each label is read through getResources, the same resources the click handler later
        // compares against by resource id.
        labels.add(getResources().getString(R.string.transaction_history));
        labels.add(getResources().getString(R.string.wallet_summary));
        labels.add(getResources().getString(R.string.my_earning));
        labels.add(getResources().getString(R.string.commission_report));
        labels.add(getResources().getString(R.string.payment_history));
        labels.add(getResources().getString(R.string.todays_sales_report));
        labels.add(getResources().getString(R.string.recharge_report));
        labels.add(getResources().getString(R.string.transaction_report));
        // The role test is a case-sensitive id prefix check: "DT105" or "MD7" get the member
        // entries, while "dt105" or "RT9" do not.
        if (AppUtils.currentUser.getId().startsWith("DT") ||
                AppUtils.currentUser.getId().startsWith("MD")) {
            // These five labels pair, in the same order, with the five icons added under the same
            // condition below.
            labels.add(getResources().getString(R.string.member_credit_debit_report));
            labels.add(getResources().getString(R.string.member_report));
            labels.add(getResources().getString(R.string.member_transaction_history));
            labels.add(getResources().getString(R.string.member_profit_report));
            labels.add(getResources().getString(R.string.member_wallet_topup));
        }

        // Icons must stay index-aligned with labels: 8 base entries plus 5 for DT/MD users gives
        // 13 in both lists, and an entry added to one list without the other shifts every later
        // icon.
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.ic_transaction_history);
        icons.add(R.drawable.ic_wallet_summary);
        icons.add(R.drawable.ic_earning);
        icons.add(R.drawable.ic_commission);
        icons.add(R.drawable.ic_payment_history);
        icons.add(R.drawable.ic_sale);
        icons.add(R.drawable.ic_postpaid);
        icons.add(R.drawable.ic_transaction_report);
        // This must stay the same test as the labels block above, or the two lists differ in
        // length.
        if (AppUtils.currentUser.getId().startsWith("DT") || AppUtils.currentUser.getId().startsWith("MD")) {
            icons.add(R.drawable.ic_credit_debit);
            icons.add(R.drawable.ic_contact);
            icons.add(R.drawable.ic_records_search);
            icons.add(R.drawable.ic_member_profit);
            icons.add(R.drawable.ic_wallet_summary);
        }

        GridItemAdapter adapter = new GridItemAdapter(requireContext(), labels, icons);
        menuGrid.setAdapter(adapter);

        // Routing goes by label text rather than by position, so the grid order can change without
        // editing this handler.
        menuGrid.setOnItemClickListener((parent, view, position, id) -> {
            // position is used as an index into labels, the list the adapter was built from.
            String item = labels.get(position);
            Intent intent = null;
            // The checks run top to bottom and the first match wins, so if two of these resources
            // had equal text, the earlier branch would be taken.
            if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.transaction_history, item)) {
                intent = new Intent(requireContext(), TransactionHistory.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.wallet_summary, item)) {
                intent = new Intent(requireContext(), WalletSummary.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.my_earning, item)) {
                intent = new Intent(requireContext(), MyEarning.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.commission_report, item)) {
                intent = new Intent(requireContext(), CommissionReport.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.payment_history, item)) {
                // The label and the target name differ here: the payment history entry opens
                // FundRequestSummary.
                intent = new Intent(requireContext(), FundRequestSummary.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.todays_sales_report, item)) {
                intent = new Intent(requireContext(), TodaysSalesReport.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.member_credit_debit_report, item)) {
                intent = new Intent(requireContext(), MemberCreditDebit.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.member_report, item)) {
                intent = new Intent(requireContext(), MemberReport.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.member_transaction_history, item)) {
                intent = new Intent(requireContext(), MemberTransactionHistory.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.member_profit_report, item)) {
                // The profit report reuses MemberTransactionHistory with isProfitReport set to
                // true.
                intent = new Intent(requireContext(), MemberTransactionHistory.class);
                intent.putExtra("isProfitReport", true);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.recharge_report, item)) {
                intent = new Intent(requireContext(), RechargeReport.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.transaction_report, item)) {
                intent = new Intent(requireContext(), TransactionReport.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.qr_collection_report, item)) {
                intent = new Intent(requireContext(), QRCollectionReport.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.dmt_report, item)) {
                // The DMT, AEPS, DTH and deposit entries each open their own list screen with no
                // extras.
                intent = new Intent(requireContext(), DMTTransactionHistory.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.aeps_report, item)) {
                intent = new Intent(requireContext(), AEPSTransactionHistory.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.dth_wrong_recharge, item)) {
                intent = new Intent(requireContext(), DTHWrongRechargeList.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.deposit_history, item)) {
                intent = new Intent(requireContext(), DepositHistory.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.credit_debit_report, item)) {
                // The self credit/debit entry reuses MemberCreditDebit with isSelfReport set to
                // true, while the member entry above opens it with no extra.
                intent = new Intent(requireContext(), MemberCreditDebit.class);
                intent.putExtra("isSelfReport", true);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.member_wallet_topup, item)) {
                // In this handler, MemberTransactionHistory serves three entries, told apart by no
                // extra, isProfitReport or isWalletTopupReport.
                intent = new Intent(requireContext(), MemberTransactionHistory.class);
                intent.putExtra("isWalletTopupReport", true);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.downline_report, item)) {
                intent = new Intent(requireContext(), DownlineReport.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.my_downline, item)) {
                intent = new Intent(requireContext(), MyDownline.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.member_downline, item)) {
                intent = new Intent(requireContext(), MemberDownline.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.total_team_members, item)) {
                intent = new Intent(requireContext(), TotalTeamMembers.class);
            } else if (TextFormat.equalsStringResource(ReportsFragment.this, R.string.internal_payment_transfer_report, item)) {
                intent = new Intent(requireContext(), InternalPaymentTransferReport.class);
            }

            // intent stays null when the label matches none of the resources, and the tap is then
            // ignored.
            if (intent != null) {
                startActivity(intent);
            }
        });

        return v;
    }

}
