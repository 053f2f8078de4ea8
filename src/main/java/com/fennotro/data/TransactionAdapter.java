/*
 * Fills one transaction row per Transaction with the number, amount, ID, date, operator name and
 * image, plus a status badge colored by outcome. Tapping a row opens TransactionHistoryDetails
 * with that Transaction and the reportView flag given to the adapter. The status text is matched
 * against the string forms of the TransactionStatus codes.
 */
package com.fennotro.data;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotro.bvmpe.R;
import com.fennotro.wallet.TransactionHistoryDetails;

import java.util.ArrayList;

public final class TransactionAdapter extends ArrayAdapter<Transaction> {
    public final Context context;
    public final int layoutResId;
    public final ArrayList<Transaction> transactions;
    /**
     * Passed unchanged to the details screen as "isReportView". The row layout built here does not
     * depend on it.
     */
    public final Boolean reportView;

    public TransactionAdapter(Context context, ArrayList<Transaction> transactions, Boolean reportView) {
        super(context, R.layout.list_item_transaction, transactions);
        this.context = context;
        this.layoutResId = R.layout.list_item_transaction;
        this.transactions = transactions;
        this.reportView = reportView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutResId, null);
        final ImageView ivOperator = view.findViewById(R.id.ivOperator);
        TextView tvStatus = view.findViewById(R.id.tvStatus);
        TextView tvNumber = view.findViewById(R.id.tvNumber);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        TextView tvOperator = view.findViewById(R.id.tvOperator);
        TextView tvDate = view.findViewById(R.id.tvDate);
        final TextView tvTransactionID = view.findViewById(R.id.tvTransactionID);

        final Transaction transaction = transactions.get(position);

        tvNumber.setText(transaction.getNumber());
        tvAmount.setText(transaction.getAmount());
        // Prefixes the ID with "Tx. ID ", so an ID of 12345 shows as "Tx. ID 12345".
        tvTransactionID.setText("Tx. ID " + transaction.getTransactionID());
        tvDate.setText(transaction.getTransactionDateTime());
        tvOperator.setText(transaction.getOperator());

        AppUtils.loadBannerImage(context, ivOperator, transaction.getOperatorImage());

        // TransactionStatus holds Integers, so toString gives "1" through "5", and the status
        // string must be exactly one of those. Example: status "3" takes the pending branch and
        // gets yellow text, badge and ID color. A status that matches none of the five, such as
        // "PENDING" or "0", leaves the badge and ID as the layout defines them.
        if (transaction.getStatus().equals(TransactionStatus.SUCCESS.toString())) {

            // Each branch sets the status label and its color, the matching badge background, and
            // the same color on the transaction ID.
            ViewHelpers.showColoredText(context, R.color.green, tvStatus, R.string.success);
            tvStatus.setBackground(context.getDrawable(R.drawable.green_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.green));

        } else if (transaction.getStatus().equals(TransactionStatus.FAILED.toString())) {
            // The failed state uses the platform holo_red_dark color instead of an app color
            // resource.
            ViewHelpers.showColoredText(context, android.R.color.holo_red_dark, tvStatus, R.string.failed);
            tvStatus.setBackground(context.getDrawable(R.drawable.red_background));
            tvTransactionID.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
        } else if (transaction.getStatus().equals(TransactionStatus.PENDING.toString())) {
            ViewHelpers.showColoredText(context, R.color.yellow, tvStatus, R.string.pending);
            tvStatus.setBackground(context.getDrawable(R.drawable.yellow_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.yellow));
        } else if (transaction.getStatus().equals(TransactionStatus.REFUND.toString())) {
            ViewHelpers.showColoredText(context, R.color.blue, tvStatus, R.string.refund);
            tvStatus.setBackground(context.getDrawable(R.drawable.blue_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.blue));
        } else if (transaction.getStatus().equals(TransactionStatus.REQUEST.toString())) {
            ViewHelpers.showColoredText(context, R.color.gray, tvStatus, R.string.request);
            tvStatus.setBackground(context.getDrawable(R.drawable.gray_background));
            tvTransactionID.setTextColor(context.getResources().getColor(R.color.gray));
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(context, TransactionHistoryDetails.class);
                // The keys "Transaction" and "isReportView" must match the ones
                // TransactionHistoryDetails reads.
                intent.putExtra("Transaction", transaction);
                intent.putExtra("isReportView", reportView);
                context.startActivity(intent);
            }
        });

        // Styling is applied as the last step, after all content and the click listener are set.
        ViewUtils.applyStyle(view);
        return view;
    }
}
