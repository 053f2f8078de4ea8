/*
 * Shows each RechargeHelp as a numbered title row, with the item's strings built into a sub-list
 * that starts hidden. Each row gets an ExpandToggleListener holding that sub-list, the chevron and
 * the divider, so a click on the row shows or hides them together. An item with an empty string
 * list drops its number and chevron and reads as a plain line of text.
 */
package com.fennotro.data;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennotro.bvmpe.R;

import java.util.ArrayList;

// Expandable FAQ adapter: items expand showing sub-list on click
public final class ExpandableHelpAdapter extends ArrayAdapter<RechargeHelp> {

    public final Context context;
    /**
     * This is the same list passed to ArrayAdapter, so ArrayAdapter's row count and
     * items.get(position) here see the same data.
     */
    public final ArrayList<RechargeHelp> items;
    public final int itemLayoutId;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call, so each row starts collapsed and its sub-list is
        // built from scratch rather than added onto an old one.
        View itemView = inflater.inflate(itemLayoutId, null);
        TextView titleView = itemView.findViewById(R.id.txt);
        ImageView chevronView = itemView.findViewById(R.id.imageView);
        LinearLayout subListContainer = itemView.findViewById(R.id.linearLayout);
        TextView positionView = itemView.findViewById(R.id.tvCount);
        View divider = itemView.findViewById(R.id.view);

        // Numbering starts at 1 and ends with a dot, so position 0 is labelled "1.".
        String countLabel = String.valueOf(position + 1) + ".";
        positionView.setText(countLabel);

        RechargeHelp item = items.get(position);
        String title = item.getTitle();
        titleView.setText(title);

        chevronView.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
        subListContainer.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        // Each string becomes one sub-item whose text is read as HTML. API 24 and up go through
        // TextFormat.fromHtml, and older versions use Html.fromHtml.
        for (String subItem : item.getDataList()) {
            LayoutInflater subInflater = LayoutInflater.from(context);
            View subView = subInflater.inflate(R.layout.list_sub_item_help, null);
            TextView subTextView = subView.findViewById(R.id.txt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                subTextView.setText(TextFormat.fromHtml(subItem));
            } else {
                subTextView.setText(Html.fromHtml(subItem));
            }
            subListContainer.addView(subView);
        }

        itemView.setOnClickListener(new ExpandToggleListener(subListContainer, chevronView, divider));

        // An item with no strings gets no number and no chevron, and its title uses the default
        // typeface and start alignment.
        if (item.getDataList().size() == 0) {
            chevronView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
            titleView.setTypeface(Typeface.DEFAULT);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        }

        return itemView;
    }

    public ExpandableHelpAdapter(Context context, ArrayList<RechargeHelp> items) {
        super(context, R.layout.list_item_help_1, items);
        this.context = context;
        this.items = items;
        itemLayoutId = R.layout.list_item_help_1;
    }
}
