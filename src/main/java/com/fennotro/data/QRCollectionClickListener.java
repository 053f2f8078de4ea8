/*
 * Opens the QRCollectionReportDetails screen for one collection when its list item is clicked,
 * using the adapter's context to start the activity.
 */
package com.fennotro.data;

import android.content.Intent;
import android.view.View;

import com.fennotro.reports.QRCollectionReportDetails;

public final class QRCollectionClickListener implements View.OnClickListener {

    public final QRCollectionAdapter holder;
    public final QRCollection collection;

    public QRCollectionClickListener(final QRCollectionAdapter holder, QRCollection collection) {
        this.holder = holder;
        this.collection = collection;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(holder.context, QRCollectionReportDetails.class);
        // The whole QRCollection travels as an extra, so it must be Serializable or Parcelable.
        intent.putExtra("QRCollection", collection);
        holder.context.startActivity(intent);
    }
}
