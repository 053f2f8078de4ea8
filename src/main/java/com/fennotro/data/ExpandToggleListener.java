/*
 * Opens or closes one expandable block on each click. A sub-list that is GONE is shown, together
 * with its divider and an up arrow. In any other state it is hidden, along with the divider, and
 * the arrow points down.
 */
package com.fennotro.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennotro.bvmpe.R;

// Click listener that toggles visibility of an expandable sub-list
public final class ExpandToggleListener implements View.OnClickListener {

    public final LinearLayout layout;
    public final ImageView arrow;
    public final View divider;

    public ExpandToggleListener(LinearLayout layout, ImageView arrow, View divider) {
        this.layout = layout;
        this.arrow = arrow;
        this.divider = divider;
    }

    @Override
    public final void onClick(View v) {
        int visibility = layout.getVisibility();
        // Only GONE counts as closed, so a sub-list that is INVISIBLE is treated as open and gets
        // hidden.
        if (visibility == View.GONE) {
            arrow.setImageResource(R.drawable.ic_baseline_keyboard_arrow_up_24);
            layout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            arrow.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
            layout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
