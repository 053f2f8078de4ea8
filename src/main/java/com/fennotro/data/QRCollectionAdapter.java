/*
 * Binds QRCollection items into RecyclerView rows. createViewHolder inflates the row and caches
 * its five TextViews, and bindViewHolder fills them from one collection: it formats the amount and
 * the date and colours the status. isForViewType limits the adapter to QRCollection items, which
 * the casts in bindViewHolder rely on. Each bound row gets a QRCollectionClickListener that holds
 * this adapter and the row's item.
 */
package com.fennotro.data;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.bvmpe.R;

import listadapter.ItemAdapter;
import listadapter.ItemViewHolder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

// RecyclerView adapter for QR collection transaction items
public final class QRCollectionAdapter extends ItemAdapter {

    public final Context context;
    public final int layoutId;
    /** Listeners that the report registers on this adapter's rows. */
    public ArrayList<Object> listeners;

    public QRCollectionAdapter(Context context) {
        this.context = context;
        layoutId = R.layout.qr_collection_view;
    }

    /**
     * Binds one QRCollection. It relies on isForViewType() admitting only QRCollection items, otherwise the
     * casts below throw ClassCastException.
     */
    @Override
    public final void bindViewHolder(ItemViewHolder holder, Object model) {
        QRCollectionViewHolder holder1 = (QRCollectionViewHolder) holder;
        QRCollection collection = (QRCollection) model;
        BigDecimal amount;
        try {
            // A null or non-numeric amount falls back to zero, so the bind does not fail on bad
            // data.
            amount = new BigDecimal(collection.getAmount());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        // Trailing zeros are dropped and exponent form is avoided. "150.50" shows as "150.5", and
        // "100.00", which strips to 1E+2, shows as "100".
        String amountText = amount.stripTrailingZeros().toPlainString();
        holder1.amountView.setText(amountText);
        String customerName = collection.getCustomerName();
        holder1.customerNameView.setText(customerName);
        String displayDate = "";
        // Incoming times are 24-hour with the year first. They are shown day first in 12-hour form
        // with an AM/PM marker, so 14:30:05 becomes 02:30:05 PM.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
        try {
            Date parsedDate = inputFormat.parse(collection.getTransactionDate());
            displayDate = outputFormat.format(parsedDate);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        holder1.dateView.setText(displayDate);
        holder1.referenceView.setText(collection.getUpiReferenceNumber());
        holder1.itemView.setOnClickListener(
                new QRCollectionClickListener(QRCollectionAdapter.this, collection));

        // Every branch sets the status visibility because RecyclerView reuses holders. A view
        // hidden for one item must be made visible again for the next.
        if (collection.getStatus() != null) {
            holder1.statusView.setVisibility(View.VISIBLE);
            // The status is matched against the TransactionStatus2 names. Any other text hides the
            // view, the same as a null status.
            if (collection.getStatus().equals(TransactionStatus2.APPROVED.toString())) {
                holder1.statusView.setTextColor(context.getResources().getColor(R.color.green));
                holder1.statusView.setText(R.string.approved);
            } else if (collection.getStatus().equals(TransactionStatus2.REJECTED.toString())) {
                holder1.statusView.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                holder1.statusView.setText(R.string.rejected);
            } else if (collection.getStatus().equals(TransactionStatus2.PROCESSING.toString())) {
                holder1.statusView.setTextColor(context.getResources().getColor(R.color.yellow));
                holder1.statusView.setText(R.string.processing);
            } else if (collection.getStatus().equals(TransactionStatus2.FAILED.toString())) {
                holder1.statusView.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                holder1.statusView.setText(R.string.failed);
            } else {
                holder1.statusView.setVisibility(View.GONE);
            }
        } else {
            holder1.statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean isForViewType(Object item) {
        return item instanceof QRCollection;
    }

    @Override
    public final ItemViewHolder createViewHolder(RecyclerView parent) {
        return new QRCollectionViewHolder(ItemAdapter.inflate(parent, layoutId));
    }

    public final class QRCollectionViewHolder extends ItemViewHolder<QRCollection> {

        public final TextView amountView;
        public final TextView customerNameView;
        public final TextView dateView;
        public final TextView referenceView;
        public final TextView statusView;

        /**
         * The five views are looked up once per holder, so each later bind only sets text and
         * colours.
         */
        public QRCollectionViewHolder(View itemView) {
            super(itemView);
            amountView = itemView.findViewById(R.id.tvAmount);
            customerNameView = itemView.findViewById(R.id.tvCustomerName);
            dateView = itemView.findViewById(R.id.tvTransactionDate);
            referenceView = itemView.findViewById(R.id.tvReferenceNo);
            statusView = itemView.findViewById(R.id.tvStatus);
        }
    }
}
